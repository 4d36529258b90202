package org.rendara.badminton.beans;

/**
 * type defaults to 0, the unhandled state in the list above. Sender and receiver details are flat
 * strings, not nested objects.
 */
public class MessageInfo {
//    created_at	String	时间
//    send_user_id	String	发送用户标识
//    send_user_name	String	发送用户名字
//    send_user_avatar	String	发送用户头像
//    receive_user_id	String	接受用户标识
//    receive_user_name	String	接受用户名字
//    receive_user_avatar	String	接受用户头像
//    title	String	标题
//    content	String	内容
//    type	int	状态： 0 未处理 1 同意 2 拒绝
public int type = 0;
    public String title;
    public String content;
    public String created_at;

    public String send_user_id;
    public String send_user_name;
    public String send_user_avatar;
    public String receive_user_id;

    public String receive_user_name;
    public String receive_user_avatar;
}

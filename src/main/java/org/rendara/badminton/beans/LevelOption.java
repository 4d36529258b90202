package org.rendara.badminton.beans;

public class LevelOption {
//    handicap	String	让分选项
//    level	String

    public String handicap;
    public String level;
}

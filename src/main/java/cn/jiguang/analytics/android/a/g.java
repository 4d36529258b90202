/*
 * Implements the analytics action callbacks that route status, pause and resume events into the
 * owning d instance and the h singleton. The texts used for logging come from a static table that
 * decode builds once, when the class loads. Each callback passes its Context on without checking
 * it.
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;

import cn.jiguang.api.JAnalyticsAction;

final class g implements JAnalyticsAction {
   /**
    * Decoded once when the class loads. Index 3 is the first argument of every b.a log call below,
    * and indices 0 to 2 are the compared status and the message texts.
    */
   private static final String[] STRINGS = {
         decode(""),
         decode(""),
         decode(""),
         decode("")
   };

   final d analytics;

   g(d outer) {
      this.analytics = outer;
   }

   // XORs each character with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 102;
               break;
            case 1:
               key = 7;
               break;
            case 2:
               key = 126;
               break;
            case 3:
               key = 72;
               break;
            default:
               key = 47;
               break;
         }
         chars[i] = (char) (key ^ chars[i]);
      }
      // Interning makes equal decoded texts share one instance.
      return new String(chars).intern();
   }

   @Override
   public final void dispatchStatus(Context context, String status) {
      // Runs before the status check, so d.b receives true on every status event, including ones
      // whose check passes.
      d.b(this.analytics, true);
      if(cn.jiguang.analytics.android.c.d.c.a(status)) {
         cn.jiguang.analytics.android.c.a.b.a(STRINGS[3], STRINGS[1]);
      } else {
         StringBuilder message = (new StringBuilder(STRINGS[2])).append(status);
         cn.jiguang.analytics.android.c.a.b.a(STRINGS[3], message.toString());
         if(!status.equals(STRINGS[0])) {
            h.b().d();
         }

      }
   }

   @Override
   public final void dispatchPause(Context context) {
      h.b().e();
      this.analytics.b(context);
   }

   /**
    * Mirrors dispatchPause, calling h.b().d() instead of e(), then a instead of b on the owner.
    */
   @Override
   public final void dispatchResume(Context context) {
      h.b().d();
      this.analytics.a(context);
   }
}

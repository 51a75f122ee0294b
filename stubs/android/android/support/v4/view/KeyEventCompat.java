// Stand-in for the support library's KeyEventCompat (removed in support 27+, which
// com.daimajia.slider's ViewPagerEx still calls): the two methods it uses, on the framework's KeyEvent.
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

    private KeyEventCompat() {
    }

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}

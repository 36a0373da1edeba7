package com.dranenix;

import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;

import java.util.Vector;

class LPMIDlet$31 extends Form {
    private final Vector fieldorder;
    
    LPMIDlet$31(String title, Vector fieldorder) {
        super(title);
        this.fieldorder = fieldorder;
    }
    
    // Up/down game actions move the focus through fieldorder, wrapping at both ends
    public void keyPressed(int keyCode) {
        int game = Display.getInstance().getGameAction(keyCode);
        // Game action 1 is up and 6 is down. Any other key, or focus outside fieldorder, reaches
        // the default handling below.
        if (game == 1 || game == 6) {
            for (int i = 0 ; i < this.fieldorder.size() ; i++) {
                Component c = (Component)this.fieldorder.elementAt(i);
                if (c.hasFocus()) {
                    int tofocus = game == 1? i - 1: i + 1;
                    // With three fields, up from index 0 wraps to 2, and down from index 2 wraps
                    // to 0.
                    if (tofocus == -1)
                        tofocus = this.fieldorder.size() - 1;
                    else if (tofocus == this.fieldorder.size())
                        tofocus = 0;
                    c = (Component)this.fieldorder.elementAt(tofocus);
                    c.requestFocus();
                    return;
                }
            }
        }
        super.keyPressed(keyCode);
    }
}

package com.dranenix;

class SaveGenPWHandler$2 implements Runnable {
    final SaveGenPWHandler$1 outer;
    
    SaveGenPWHandler$2(SaveGenPWHandler$1 outer) {
        this.outer = outer;
    }
    
    public void run() {
        // Saves the full account, form fill and identity lists to the user's local file.
        LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
    }
}

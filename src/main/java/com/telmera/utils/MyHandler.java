package com.telmera.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MyHandler extends Handler {

    protected MyHandler(Looper looper)
    {
        super(looper);
    }

    /**
     * Quit the Handler
     */
    public void quit() {
    	// Posts ThreadBlock.QUIT to ask for a quit; this class itself does not handle that code, so
    	// the message does nothing unless a subclass acts on it.
    	Message msg = this.obtainMessage(ThreadBlock.QUIT, "");
        this.sendMessage(msg);
    }
}

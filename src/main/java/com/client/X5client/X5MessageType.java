package com.client.X5client;

/**
 * Message "what" codes that X5WebViewClient sends to the handler it is given.
 */
public class X5MessageType {
    public static final int X5PageStartMessage = 0;
    public static final int X5PageFinishedMessage = 1;
    public static final int X5PageErrorMessage = 2;

}

package org.renvaren.app.android.scripture.chapter;

class BloomMessageRunnable implements Runnable {
  final ChapterFragment player;
  final String message;

  BloomMessageRunnable (ChapterFragment o, String s){
    player = o;
    message = s;
  }
  @Override
  public void run() {
    // Some things we pass may have backslashes or double-quote marks in them
    String modifiedMessage = message.replace("\\", "\\\\").replace("\"", "\\\"");
    player.getWebView().runJavaScript("window.BloomPlayer.receiveMessage(" + "\""+ modifiedMessage + "\"" + ")");
  }
}

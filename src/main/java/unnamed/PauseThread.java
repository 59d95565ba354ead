/*
 * Runs the SMS payment sequence on its own thread: it sends the message, waits at least 300 ms
 * (sleeping again for the remainder if woken early), then finishes the payment.
 */
package unnamed;

final class PauseThread extends Thread {

  private final SmsPayCanvas owner;

  PauseThread(SmsPayCanvas owner) {
    this.owner = owner;
  }

  public final void run() {




   SmsPayCanvas.sendSms();





    long timeStart = System.currentTimeMillis();
    while (System.currentTimeMillis() - timeStart < 300L) {
      try {
        Thread.sleep(300L - (System.currentTimeMillis() - timeStart));
      } catch (Exception exception) {
      }
    }





    SmsPayCanvas.finishPayment();
  }
}

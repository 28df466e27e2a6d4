/*
 * Drives the square-root application through its Swing controls, then checks its digit-array
 * arithmetic directly. start launches it through main and finds its panel in the open frame. calc
 * sets an input and a digit count and presses the calculate button on the event thread, then joins
 * the worker thread th from the test thread. close disposes every window so that the next start
 * sees only its own frame. Longhand tests keep pace with the worker by polling its ij and key
 * fields, and the arithmetic tests hold numbers as int arrays of decimal digits, most significant
 * first, each with a separate length.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/*
 * Jobs driven as the program joins them, then the digit arithmetic they rest on.
 * Expected digits are the known values of the roots, not the program's own output.
 */
@Timeout(60)
class SqrtExtTest {

  // Starts the application as main does and waits for the calculation started by init.
  static SqrtExt start(String mode) throws Exception {
    SqrtExt.main(new String[]{mode});
    SqrtExt s = null;
    // Only the frame from this start is still displayable, because close disposed earlier ones;
    // its content pane's first component is the application panel.
    for (Frame f : Frame.getFrames())
      if (f.isDisplayable()) s = (SqrtExt) ((JFrame) f).getContentPane().getComponent(0);
    // th is null when init started no calculation, as in longhand mode, where the test presses the
    // button itself.
    if (s.th != null) s.th.join();
    return s;
  }

  static String calc(SqrtExt s, String input, String digits) throws Exception {
    // Runs on the event thread and waits for it, so th already names the thread this click started
    // when it is joined below; joining on the event thread instead would block the UI the worker
    // writes to.
    click(() -> {
      s.t1.setText(input);
      s.cb1.setSelectedItem(digits);
      s.btCalc.doClick();
    });
    s.th.join();
    return s.area2.getText();
  }

  static void click(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  @AfterEach
  void close() {
    // Without this, the next start could pick up a stale frame and cast the wrong panel.
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  void startComputesTheDefaultInput() throws Exception {
    assertTrue(start("0").area2.getText().contains("\n  : 0.35136\n"));
  }

  @Test
  void computeShowsStepsResultAndCheckLines() throws Exception {
    SqrtExt s = start("0");
    String out = calc(s, "2", "20");
    assertTrue(out.contains("\n  : 1.4142135623 730950488\n"));
    assertTrue(out.contains("\n        . 1 4 1 4 2 1 3 5 6 2 3 7 3 0 9 5 0 4 8 8\n"));
    assertTrue(out.contains("\n1: "));
    assertTrue(out.contains("\n20:"));
    String[] check = {"\ncheck=0.0199999999 9999999999 9952235666 3907438144 \n",
        "\n  f=1.41421356237309", "\n  f*f=2.00000000000000", "\n  err="};
    for (String line : check) assertTrue(out.contains(line), line);
    // The newer input is listed above the earlier default input, so the history runs newest first.
    assertTrue(out.indexOf("[2] 2 -->") < out.indexOf("[1] 0.1234567 -->"));
    out = calc(s, "152.2756", "20");
    assertTrue(out.contains("\n  : 12.34 (exact)\n"));
    // 152.2756 is also shown scaled into [0.01, 1) with a power of ten: 0.01522756 x 10^4.
    assertTrue(out.contains(" 0.01522756 x 10^4\n"));
  }

  @Test
  void groupLengthSplitsTheResultCopy() throws Exception {
    SqrtExt s = start("0");
    // The part after the comma sets the group length: 10 digits per line in the copy marked "="
    // below.
    String out = calc(s, "3,10", "30");
    assertTrue(out.contains("\n  : 1.7320508075 6887729352 744634150\n"));
    assertTrue(out.contains("\n  = 1.7320508075 \n      6887729352 \n      744634150\n"));
    // An empty or zero group length keeps the last one.
    calc(s, "2,", "5");
    // Both "2," and "2,0" keep the earlier length of 10, so the 20-digit copy still breaks after
    // 1.4142135623.
    assertTrue(calc(s, "2,0", "20").contains("\n  = 1.4142135623 \n      730950488\n"));
  }

  @Test
  void goldenRatioAndGoldenAngle() throws Exception {
    SqrtExt s = start("0");
    assertTrue(calc(s, "GR", "30").contains("   =1.6180339887 4989484820 458683436\n"));
    String angle = "   =137.5077640500 3785464634 8739628\n";
    assertTrue(calc(s, "GA0", "30").contains(angle));
    click(s.btClear::doClick);
    // GA1 gives the same digits as GA0, even after a clear.
    assertTrue(calc(s, "GA1", "30").contains(angle));
  }

  @Test
  void zeroRunsTheSampleSeries() throws Exception {
    // Input 0 runs a fixed series of seven inputs, the last of which is 0.0.
    String out = calc(start("0"), "0", "5");
    String[] results = {"3.4641", "5.8736", "0.35135", "0.99347", "12.34 (exact)", "0.0 (exact)"};
    for (String r : results) assertTrue(out.contains("\n  : " + r + "\n"), r);
    assertTrue(out.contains("[7] 0.0 -->"));
  }

  @Test
  void clearEmptiesBothAreas() throws Exception {
    SqrtExt s = start("0");
    click(s.btClear::doClick);
    assertEquals("", s.area.getText());
    assertEquals("", s.area2.getText());
  }

  @Test
  void graphicDisplayReplacesTheTextAndBringsItBack() throws Exception {
    SqrtExt s = start("0");
    click(s.ckGraph::doClick);
    // With the graphic display on, the text area holds only spaces and line breaks.
    assertTrue(s.area.getText().matches("[ \n]+"));
    click(s.ckGraph::doClick);
    assertTrue(s.area.getText().contains("\n  : 0.35136\n"));
  }

  // Waits until run() polls the numpad for digit n.
  static void awaitDigit(SqrtExt s, int n) throws Exception {
    while (s.ij != n - 1 || s.key >= 0) Thread.sleep(10);
  }

  // Closes the wrong-digit dialog and returns its message. run() opens it from its own thread,
  // and a close that comes while it is still opening can leave run() waiting, so close it until
  // run() goes on.
  static String dialog(SqrtExt s) throws Exception {
    while (true) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
          // key stays non-negative until run() takes the guess after the dialog has closed, so
          // disposing until then covers a close that landed while the dialog was still opening.
          while (s.key >= 0) {
            click(w::dispose);
            Thread.sleep(10);
          }
          return (String) pane.getMessage();
        }
      Thread.sleep(10);
    }
  }

  @Test
  void longhandModeTakesGuesses() throws Exception {
    SqrtExt s = start("1");
    click(s.btCalc::doClick);
    awaitDigit(s, 2);
    assertTrue(s.area2.getText().contains("\n        . 3\n"));
    // The root of 0.1234567 is 0.351364..., so its second digit is 5: 9 is too high and 4 too low,
    // and each gets a dialog with a different ending.
    click(s.btNumpad[9]::doClick);
    assertTrue(dialog(s).endsWith("もっと 小"));
    awaitDigit(s, 2);
    click(s.btNumpad[4]::doClick);
    assertTrue(dialog(s).endsWith("もっと 大"));
    awaitDigit(s, 2);
    click(s.btNumpad[5]::doClick);
    awaitDigit(s, 3);
    assertTrue(s.area2.getText().contains("\n        . 3 5\n"));
    // Button 10 makes run() enter the right digit itself: 1 appears although no digit key was
    // pressed.
    click(s.btNumpad[10]::doClick);
    awaitDigit(s, 4);
    assertTrue(s.area2.getText().contains("\n        . 3 5 1\n"));
    // Button 11, labelled X, lets run() finish the remaining digits on its own.
    click(s.btNumpad[11]::doClick);
    s.th.join();
    assertTrue(s.area2.getText().contains("\n  : 0.35136\n"));
    // The golden angle root is asked digit by digit too, up to the last one.
    click(() -> {
      s.t1.setText("GA0");
      s.cb1.setSelectedItem("6");
      s.btCalc.doClick();
    });
    // In longhand mode GA0 asks for the digits of the root of 5, 2.23606...; the first digit is
    // not asked, so the loop starts at digit 2.
    for (int n = 2; n <= 6; n++) {
      awaitDigit(s, n);
      click(s.btNumpad["223606".charAt(n - 1) - '0']::doClick);
    }
    s.th.join();
    assertTrue(s.area2.getText().contains("\n  : 2.23606797\n"));
  }

  static SqrtExt applet(String param0) {
    // Set before construction, so the panel takes the applet path and reads its mode from the
    // stub's param0.
    SqrtExt.appletMode = 1;
    SqrtExt s = new SqrtExt();
    s.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return name.equals("param0") ? param0 : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) {}
    });
    s.init();
    return s;
  }

  @Test
  void appletStartsInBothModes() throws Exception {
    SqrtExt s = applet("0");
    s.th.join();
    assertTrue(s.area2.getText().contains("\n  : 0.35136\n"));
    // Applet output leaves out the check lines that the application mode prints.
    assertFalse(s.area2.getText().contains("check="));
    s = applet("1");
    assertEquals(12, s.pNumpad.getComponentCount());
    assertEquals("X", s.btNumpad[11].getText());
  }

  @Test
  void emptyInputEndsQuietly() throws Exception {
    SqrtExt s = start("0");
    calc(s, "", "5");
    // After empty input, the button is enabled again and carries its idle label.
    assertTrue(s.btCalc.isEnabled());
    assertEquals("計算 ＆ 表示", s.btCalc.getText());
  }

  // ---- the digit arithmetic ----

  @Test
  void addN1CarriesOutOfTheTopDigit() {
    int[] d = {9, 9, 0};
    // 99 + 2 = 101: the carry out of the top digit widens the number, and the new length 3 is
    // returned.
    assertEquals(3, new SqrtExt().addN1(d, 2, 2));
    assertArrayEquals(new int[]{1, 0, 1}, d);
  }

  @Test
  void multN1Carries() {
    int[] out = new int[3];
    // 12 × 9 = 108 is written into out, and its length 3 is returned.
    assertEquals(3, new SqrtExt().multN1(new int[]{1, 2}, 2, 9, out));
    assertArrayEquals(new int[]{1, 0, 8}, out);
  }

  @Test
  void multNNKeepsEachRowsCarry() {
    SqrtExt s = new SqrtExt();
    int[] out = new int[2];
    // 5 × 3 = 15 and 99 × 99 = 9801; the carry of each row must reach the higher digits.
    s.multNN(new int[]{5}, 1, new int[]{3}, 1, out);
    assertArrayEquals(new int[]{1, 5}, out);
    out = new int[4];
    s.multNN(new int[]{9, 9}, 2, new int[]{9, 9}, 2, out);
    assertArrayEquals(new int[]{9, 8, 0, 1}, out);
  }

  @Test
  void subNNBorrows() {
    SqrtExt s = new SqrtExt();
    int[] x = {1, 0, 0};
    // 100 − 1 = 099: the borrow runs through both zeros, the length stays 3 and the leading zero
    // is kept.
    assertEquals(3, s.subNN(x, 3, new int[]{1, 0, 0}, 1));
    assertArrayEquals(new int[]{0, 9, 9}, x);
    x = new int[]{5, 2};
    s.subNN(x, 2, new int[]{1, 7}, 2);
    assertArrayEquals(new int[]{3, 5}, x);
  }

  @Test
  void compAlignsLengthsAndLeadingZeros() {
    SqrtExt s = new SqrtExt();
    // Compared by value: 005 equals 5, 12 is greater than 9, and 9 is less than 010.
    assertEquals(0, s.comp(new int[]{0, 0, 5}, 3, new int[]{5, 0, 0}, 1));
    assertEquals(1, s.comp(new int[]{1, 2}, 2, new int[]{9, 0}, 1));
    assertEquals(-1, s.comp(new int[]{9, 0, 0}, 1, new int[]{0, 1, 0}, 3));
  }

  static int[] place(SqrtExt s, String input, int nai) {
    s.t1.setText(input);
    s.getN();
    assertEquals(nai, s.nai, input);
    // Copies only the first na digits, since a may hold more.
    return Arrays.copyOf(s.a, s.na);
  }

  @Test
  void getNPlacesDigitsInPairsFromThePoint() {
    SqrtExt s = new SqrtExt();
    // The integer part gets a leading zero when its digit count is odd, so digits pair from the
    // point (01 52 . 27 56); nai is the integer digit count and the fraction part is not padded.
    assertArrayEquals(new int[]{0, 1, 5, 2, 2, 7, 5, 6}, place(s, "152.2756", 3));
    assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7}, place(s, "0.1234567", 0));
    assertArrayEquals(new int[]{5}, place(s, ".5", 0));
    assertArrayEquals(new int[]{0, 1, 2, 3}, place(s, "123", 3));
    assertArrayEquals(new int[]{0, 2, 2, 5}, place(s, "2.25", 1));
  }
}

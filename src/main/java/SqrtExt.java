/*
 * Computes the square root of a decimal number digit by digit with the longhand method and shows
 * the steps and the result in a Swing applet or frame. Every number is an int array holding one
 * decimal digit per element, most significant digit first. A worker thread runs run(), which calls
 * getN and getM1 to fill the input digits a and the digit count, then calls run1. run1 calls
 * calcSqrt and formats the text. calcSqrt drives addN1, multN1, comp and subNN over the shared
 * fields d, g, e and f, and in numpad mode run waits on the key field, which the button listener
 * sets.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/*
 * Square root by the longhand method (開平法)
 *   Extended to indefinite digits in decimals
 * GoldenRatio : 1.618033987  1+sqrt(5) /2
 * GoldenAngle : 137.50776044905
*/
public class SqrtExt extends JApplet implements Runnable {
	static String version="[Ver 1.3]";
	static int appletMode=1;  //          0:application, 1:applet
	 static int param0=0;  //              0:standard, 1:longhand mode with numpad
/**
 * Main method
 * @param args  args[0] = param0 (0: standard, 1: longhand mode with numpad)
 */
  public static void main(String[] args) {
      // appletMode is set before construction so that init skips the applet parameter lookup.
      appletMode=0;
      if (args.length>0) param0=Integer.parseInt(args[0]);
	  JFrame fr = new JFrame("SqrtExt: 開平法による平方根の計算 "+version);
	  fr.getContentPane().add(new SqrtExt("Win"));
	  // Numpad mode (param0 1) gets 20 extra pixels for the numpad row.
	  fr.setSize(600,520+20*param0);
	  fr.setVisible(true);
	  fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
  /**
   * Used when a browser hosts the applet; the host then calls init itself.
   */
  public SqrtExt() {
  }
  /**
   * The application has no applet host, so this constructor calls init directly.
   */
  public SqrtExt(String win) {
  	init();
  }
 /**
  * self lets the anonymous listener hand this object to Thread and call its methods.
  */
 SqrtExt self=this;
 Container c1=getContentPane();
 JPanel p1=new JPanel();  //        panel Top
 JPanel p2=new JPanel();  //        outer panel (top panel and numpad)
 JLabel l1=new JLabel("数　値",JLabel.CENTER);
 JTextField t1=new JTextField("0.1234567");
 JLabel l2=new JLabel("計算桁数",JLabel.CENTER);
 JComboBox       cb1=new JComboBox();
 JCheckBox       ckState=new JCheckBox("計算過程表示",true); 
 JCheckBox       ckGraph=new JCheckBox("Gra画面表示",false);
 JButton         btClear=new JButton("結果表示欄 クリア");
 JButton         btCalc=new JButton("計算 ＆ 表示");
 JPanel pNumpad=new JPanel();
 JButton[] btNumpad=new JButton[12] ;

 JPanel panelMain=new JPanel();
 JPanel panelArea=new JPanel();
 JTextArea area=new JTextArea(20,80);
 JScrollPane scrollPane=new JScrollPane();
 JTextArea area2=new JTextArea();

 Thread th;  //                          Thread
 /**
  * Array capacity in digits; maxSel, 100 less, is the largest count offered in the combo box.
  */
 int  maxDigits=10100;
 int  maxSel=maxDigits-100;
 /**
  * ig is the comma position in the input (-1 without one); groupLen is the number of digits per
  * line in the wrapped display.
  */
 int  digitCount, ig=0, groupLen=50;
 /**
  * na is the count of input digits in a after padding, na0 the root digits produced, nai the
  * integer digits of the input, and nc, nd0 and nd1 the lengths of the divisor g, the remainder e
  * and the product f.
  */
 int  na, na0, nai, nc, nd0, nd1;
 /**
  * b1 is the root digit chosen in the current step; fCalcEnd becomes 1 when all input pairs are
  * used and the remainder is zero.
  */
 int  b1, fCalcEnd;
 // d: result digits, g: divisor, e: remainder, f: product
 int[]   a=new int[maxDigits*2], d=new int[maxDigits], e=new int[maxDigits];
 int[]   f=new int[maxDigits], g=new int[maxDigits];
 int  runCount=0;
 int  goldMode=0;
 double a00;
 double check;
 /**
  * accum holds all output so far; each new run is placed above it.
  */
 String  accum="";
 StringBuffer sb=new StringBuffer();
 /**
  * iendg and mwidth are the line count and widest line of the last drawing, which changeDispMode
  * uses to size the text area.
  */
 int  iendg=0;
 int  mwidth=0;
 /**
  * ir is the line pitch in pixels for drawing; rw is the pixel width of one character and is set
  * in changeDispMode.
  */
 int  ir=14,rw=0;
 /**
  * key holds the last numpad press (0 to 9 for digits, 10 for A, 11 for X, -1 for none); ij is the
  * step whose digit cells paint1N highlights, or -1.
  */
 int  key=-1, ij=-1;
 Font f1s=new Font("Monospaced", Font.PLAIN, 14);
 Font f1=new Font("Monospaced", Font.PLAIN, 14);
  Border b1line,b2line;
  DecimalFormat fm1=new DecimalFormat("0.0"), fm3=new DecimalFormat("0.000");
/**
 * Initialize applets
 */ 
public void init() {
    // Only the applet reads param0 from the page; the application took it from args.
    if (appletMode==1) 
	  param0=Integer.parseInt(getParameter("param0"));
		c1.setLayout(new BorderLayout());
    b1line=BorderFactory.createLineBorder(Color.GREEN, 1);
    b2line=BorderFactory.createLineBorder(Color.ORANGE, 2);
    // Offered digit counts are 5 to 1000 one by one, then 1100 to 2000 by 100, then 3000 to maxSel
    // by 1000.
    for (int i=5;i<=1000;i++) cb1.addItem(""+i);
    for (int i=1100;i<=2000;i+=100) cb1.addItem(""+i);
    for (int i=3000;i<=maxSel;i+=1000) cb1.addItem(""+i);
    // Two rows of four cells, labels and options above and inputs and buttons below, so the order
    // of the add calls sets the layout.
    p1.setLayout(new GridLayout(2,4));
    p1.add(l1);    setBF1(l1);
    p1.add(l2);	   setBF1(l2);
		p1.add(ckState);
		// In numpad mode a blank label fills the clear button's cell, because the output is
		// cleared before each calculation instead.
		if (param0==0)	p1.add(btClear);
		else p1.add(new JLabel());
    p1.add(t1);
    p1.add(cb1);
    cb1.setMaximumRowCount(30);
    cb1.setSelectedItem("5");
    if (appletMode==0 || param0==1) p1.add(ckGraph);
    else p1.add(new JLabel());
    btCalc.setBorder(BorderFactory.createRaisedBevelBorder());
    p1.add(btCalc);
    if (param0==0) {
    		btClear.setBorder(BorderFactory.createRaisedBevelBorder());
    		c1.add(p1,"North");
    		p1.setBorder(b1line);
    }
    else {
    		p2.setLayout(new BorderLayout());
    		p2.add(p1,"North");
    		pNumpad.setLayout(new GridLayout(1,12));
    		for (int i=0;i<10;i++) {
    			btNumpad[i]=new JButton(""+i);
    			btNumpad[i].setBackground(Color.GREEN);
    		}
    		btNumpad[10]=new JButton("A");
    		btNumpad[10].setBackground(Color.ORANGE);
    		btNumpad[10].setToolTipText("Auto by step");	//         toolTip
    		btNumpad[11]=new JButton("X");
    		btNumpad[11].setBackground(Color.ORANGE);
    		btNumpad[11].setToolTipText("Quit");	//         toolTip
    		for (int i=0;i<12;i++) {
    			btNumpad[i].setBorder(BorderFactory.createRaisedBevelBorder());
    			pNumpad.add(btNumpad[i]);
    		}
    		p2.add(pNumpad,"South");
    		c1.add(p2,"North");
    		p2.setBorder(b1line);
    }

		// The area is replaced by a subclass whose paint draws the graphic layout over the text;
		// the scroll pane is built from this new instance.
		area=new JTextArea() { 
			public void paint(Graphics g) {
					super.paint(g);
					paint1(g);
			}
		};
		area.setRows(20);
    area.setColumns(80);
		area.setFont(f1);
    area.setForeground(Color.BLUE);
    scrollPane=new JScrollPane(area,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panelMain.add(scrollPane);
    c1.add(panelMain);
    panelMain.setBorder(b2line);
		ActionListener listener=new ActionListener() {
		  public void actionPerformed(ActionEvent event) {
			  Object obj=event.getSource();
		    if (obj==btCalc) {
		    	// In numpad mode each calculation starts from empty output.
		    	if (param0==1) self.clear();
		    	th=new Thread(self);
		    	th.start();
		    }
			  else if (obj==btClear)  self.clear();
			  else if (obj==ckGraph)  {
				  // In standard mode the checkbox switches between text and drawing. In numpad
				  // mode it toggles longhand entry, which needs step output, so it clears the
				  // output and forces the step checkbox on.
				  if (param0==0)	self.changeDispMode();
		    	else {
		    		self.clear();
		    		ckState.setSelected(true);
		    	}
			  }
			  else {
				  // Any other source is a numpad button; its index becomes key, which the waiting
				  // loop in run polls.
				  int k=0;
				  while (k<12 && obj!=btNumpad[k]) k++;
				  key=k;
			  }
		    self.repaint();
		  } // actionPerformed(ActionEvent event) 終わり
		};
    	btClear.addActionListener(listener);
      btCalc.addActionListener(listener);
      ckGraph.addActionListener(listener);
			// Standard mode computes the default input once at startup.
			if (param0==0) {
		     th=new Thread(self);
		     th.start();
			}
			else {
      	for (int i=0;i<12;i++) btNumpad[i].addActionListener(listener);
 		    // In numpad mode the checkbox becomes the longhand-entry switch and is on by default.
 		    ckGraph.setText("筆算モード");
 		    ckGraph.setSelected(true);
    }
	   t1.setToolTipText(t1.getText());
	   repaint();
}  //---- init()  ---------------------------------
/**
 * Add d1 to the last digit of d(ma) with carry
 * return the new length
 */
public int addN1(int[] d, int ma, int d1) {
	// Adds d1 to the last of the first ma digits and carries left; a final carry shifts the digits
	// right and the length grows by one. Example: [9,9] plus 3 gives 9+3=12 (keep 2, carry 1),
	// then 9+1=10 (keep 0, carry 1), which shifts to [1,0,2] and returns 3. In calcSqrt this
	// doubles the newest divisor digit, making g twice the root so far.
	int  b0=0, b1=0;
	for (int i=ma-1;i>=0;i-- ) {
		if (i==ma-1) b1=d[i]+d1;
		else  b1=d[i]+b0;
		d[i]=b1%10;
		b0=b1/10;
	}
	if (b0>0) {
		// The array needs room for one more element.
		for (int i=ma-1;i>=0;i--) d[i+1]=d[i];
		d[0]=b0;
		return ma+1;
	} 
	return ma;
}  //--- addN1(d,ma)-----------------------------------------------
/**
 * Calc Golden Angle
 */
public void calcGoldA0() {
	// d holds the digits of the square root of 5, with extra digits; gd becomes 3 minus that root
	// by setting its units digit to 3 and subtracting.
	int[] gd = new int[maxDigits];
	int[] gm1 = new int[maxDigits];
	int[] gm2 = new int[maxDigits];
	int b0=0;
	gd[0]=3;
	subNN(gd,na0,d,na0);

	// 2/(sqrt5-1) = (1+sqrt5)/2 = 1.61803399...
	for (int i=0;i<na0;i++) gm2[i]=gd[i+1];
	// gm2, filled above, is gd shifted one place, which is gd times 10, and gm1 is gd times 8.
	// Their sum is 18(3−√5) = 13.75…, the golden angle 180(3−√5) divided by 10.
	multN1(gd,na0,8,gm1);
	
	// Adds from the lowest digit with carry and drops the carry out of the units place, so gm2[0]
	// and gm2[1] hold 3 and 7 and the fraction digits after the fixed "137." text start at index
	// 2.
	for (int i=na0-1;i>=0;i--) {
		gm2[i]=gm2[i]+gm1[i]+b0;
		if (gm2[i]>=10) {
			gm2[i]=gm2[i]-10;
			b0=1;
		}
		else b0=0;
	}
	
	// The last four digits are not printed; for the full result run1 raised digitCount by 3.
	na0=na0-4;
	String  str="  Golden Angle:\n   =137.";
	// A space follows every ten fraction digits.
	for (int i=2;i<na0;i++) {
	    str=str+gm2[i];
		if ((i-1)%10==0) str=str+" ";
	}
	// With more digits than groupLen, a second copy breaks the line every groupLen digits and adds
	// a blank line every ten groups.
	if (na0>groupLen+3) {
	    str=str+"\n\n   =137.";
		for (int i=2;i<na0;i++) {
		    str=str+gm2[i];
			if ((i-1)%10==0) str=str+" ";
			if ((i-1)%(10*groupLen)==0) str=str+"\n";
			if ((i-1)%groupLen==0) str=str+"\n        ";
		}  //        i=... )
	}
	area2.append(str+"\n");
}  //---- calcGoldA0()  -----------------------------------
/**
 * Calc Golden Angle
 */
public void calcGoldA1() {
// digits of the angle are the nines' complement of the root digits
	String  str="  Golden Angle:\n   =137.";
	// The square root of 162000 is 180√5, so the angle 540−180√5 has integer part 137 and its
	// fraction is one minus the root's fraction. The root's integer digits are d[0] to d[2], and
	// the nines' complement of the digits from d[3] on gives that difference up to the last digit.
	for (int i=3;i<na0;i++) {
			str=str+(9-d[i]);
		if ((i-2)%10==0) str=str+" ";
	}
	if (na0>groupLen+3) {
	    str=str+"\n\n   =137.";
		for (int i=3;i<na0;i++) {
			str=str+(9-d[i]);
				if ((i-2)%10==0) str=str+" ";
				if ((i-2)%(10*groupLen)==0) str=str+"\n";
				if ((i-2)%groupLen==0) str=str+"\n        ";
		}  //        i=... )
	}
	area2.append(str+"\n");

}  //--- calcGoldA1---------------
/**
 * Calc Golden ratio
 */
public void  calcGoldR() {
	String  str="  Golden Ratio:\n   =1.";
	// The root of 1.25 is 1.118…, so d[1] is 1 and adding 5 to it adds 0.5 without a carry, giving
	// the ratio. This edits d in place, so run1 calls it after the digits are printed.
	d[1]+=5;	//					  sqrt(1.25)+0.5
	for (int i=1;i<na0;i++) {
	    str=str+d[i];
		if (i%10==0) str=str+" ";
	}
	if (na0>groupLen+1) {
	    str=str+"\n\n   =1.";
		for (int i=1;i<na0;i++) {
			str=str+d[i];
			if (i%10==0) str=str+" ";
			if (i%(10*groupLen)==0) str=str+"\n";
			if (i%groupLen==0) str=str+"\n      ";
		}  //        i=... )
	}
	area2.append(str+"\n");
}  //---- calcGoldR()  -----------------------------------
/**
 * Calculate sqrt(a00)
 *   Input: array a  ( 2桁ずつ読み込むことに注意 )
 *  Output: array d
 */
public void  calcSqrt(){
  // n is the index of the last input digit already brought into the remainder; the first pair,
  // a[0] and a[1], is loaded below.
  int n=1;
	na0=0;
	nc=0;
	// Clears the root, divisor and product left from earlier runs.
	for (int i=0;i<maxDigits;i++)  {
		d[i]=0;
		g[i]=0;
		e[0]=0;
		f[i]=0;
	}
	// The remainder starts as the first input pair; getN padded a so that pairs are counted from
	// the decimal point.
	e[0]=a[0];
	e[1]=a[1];
	nd0=2;
	for (int i=0;i<digitCount;i++) {
        if (appletMode==0) System.out.print("i="+i+" n="+n+" nc="+nc+" nd0="+nd0+" nd1="+nd1);
		// Progress appears on the button every ten digits, and at every digit past 1000.
		if ((i%10)==0 || i>1000) btCalc.setText(i+" 桁目計算中");
		// Trial search: b becomes the new last divisor digit and the product of divisor and b is
		// compared with the remainder. The loop stops at the first b whose product is too large,
		// and the decrement below keeps the largest digit that fits. For 152.2756 the second step
		// has remainder 52 and divisor 2_: 22×2=44 fits but 23×3=69 does not, so the digit is 2.
		for (int b=0;b<=10;b++) {
      g[nc]=b;
      nd1=multN1(g,nc+1,b,f);
      if (comp(e,nd0,f,nd1)<0) break;
		}
		if (g[nc]>0) {g[nc]--; nc++;}
		// After the decrement nc counts the chosen digit, so it sits at g[nc-1].
		b1=g[nc-1];
        if (appletMode==0) System.out.println(" b1="+b1);		
		d[na0++]=b1;
		// The product is recomputed because the search left f holding the product of the rejected
		// digit.
		nd1=multN1(g,nc,b1,f);
        if (ckState.isSelected()) {
        	outP(i);
        }
    // Subtracting gives the new remainder, and adding the digit to itself in g doubles it: divisor
    // 22 becomes 24, twice the root 12.
    nd0=subNN(e,nd0,f,nd1);
    nc=addN1(g,nc,b1);
		fCalcEnd=0;
		// The run stops as exact only when every input pair has been used and every remainder
		// digit is zero.
		if (n>=na-1) {
			fCalcEnd=1;
			for (int ii=0;ii<nd0;ii++) 
				if (e[ii]>0 ) fCalcEnd=0;
		}
		if (fCalcEnd==1) break;
		// Brings down the next two input digits; past na they are zero, which extends the root
		// into decimals.
		e[nd0]=   a[n+1];
		e[nd0+1]=a[n+2];
		nd0=nd0+2;
		// Drops up to two leading zeros so that the remainder's length and its printed width in
		// outP stay close to its value.
		for (int ii=0;ii<2;ii++) {
			if (e[0]<=0) {
				for (int j=1;j<nd0;j++) e[j-1]=e[j];
				e[nd0-1]=0;
				nd0--;
			}
			else break;
		}
		n=n+2;
	} // i     
	// Longhand entry also shows the final remainder row.
	if (param0==1 && ckGraph.isSelected()) {
		outP1(digitCount);
		btCalc.setText(digitCount+" 桁目 確定");
	}
    System.out.println();
} //---- calcSqrt() -------------------------------------------
public void changeDispMode() {
	// Draws once so that paint1 measures the line count and widest line, then fills the area with
	// matching spaces and newlines. The pixel sizes ir and rw are converted through the font's
	// height h and character width cw, so the scroll pane covers the whole drawing.
	if (ckGraph.isSelected() ) {		//==== 画面表示 
		paint1(area.getGraphics());
		int h=area.getFontMetrics(f1).getHeight();
		int cw=area.getFontMetrics(f1).charWidth('0');
		rw=area.getGraphics().getFontMetrics(f1).charWidth('0');
		int iendh=ir*iendg/h;
		int mwidth0=rw*mwidth/cw+2;
		if (appletMode==0) System.out.println("h="+h+"  iendh="+iendh);
		area.setText("");
    for (int i=0;i<mwidth0;i++) area.append(" ");
    for (int i=0;i<iendh;i++) area.append("\n");
		repaint();
	}
	else area.setText(accum);
} //---- changeDispMode() ---------------------------------------------
public void clear() {
    area.setText("");
    area2.setText("");
    accum="";
    // runCount restarts, so the next output is numbered 1.
    runCount=0;
}  //---- clear() ---------------------------------------------
/**
 * Compare two arrays
 * return 1 (d1 > d2), -1 (d1 < d2) or 0
 */
public int comp(int[] d1, int na1, int[] d2, int na2) {
  // Both numbers are copied right-aligned into arrays of the longer length, so missing leading
  // digits count as zero, and are then compared from the top digit. Example: [0,5] against [4]
  // becomes [0,5] against [0,4] and returns 1.
  int[] e1=new int[maxDigits];
	int[] e2=new int[maxDigits];
	int b1=0;
	int nd=Math.min(Math.max(na1,na2),maxDigits);
  for (int i=0;i<nd;i++) {
    e1[i+nd-na1]=d1[i];
    e2[i+nd-na2]=d2[i];
  }
	for (int i=0;i<nd;i++) {
		if (e1[i]>e2[i]) {
			b1=1;
			break;
		}
		if (e1[i]<e2[i]) {
			b1=-1;
			break;
		}
		b1=0;
	}  //        i=... )
	return b1;
}  //--- comp()  -----------------------------------
/**
 * Read the number of digits to calculate
 */
public void  getM1() {
    digitCount=Integer.parseInt((String) cb1.getSelectedItem());
}
/**
 * Read input digits
 */
public void  getN() {
  String  inpData=t1.getText();
	goldMode=0;
	// indexOf returns -1 without a comma, so ig>0 means a comma after at least one character.
	ig=inpData.indexOf(",");
    // Text after a comma sets the group length used when results are split into lines. Text that
    // is not a number, or 0, leaves the length as it was.
    if (ig>0) try {
    	int gl=Integer.parseInt(inpData.substring(ig+1));
    	if (gl!=0) groupLen=gl;
    }
    catch(NumberFormatException ex1) {}
	String  str1="";
	// The prefixes GR, GA0 and GA1 replace the input with the radicand that calcGoldR, calcGoldA0
	// or calcGoldA1 expects, and goldMode tells run1 which of them to call.
	if (inpData.startsWith("GR")) {
		goldMode=1;
		str1="1.25";	//    sqrt(1.25)+0.5
	}
	else if (inpData.startsWith("GA0")) {
		goldMode=2;
	    str1="5";	//     sqrt(5)
	}
	else if (inpData.startsWith("GA1")) {
		goldMode=12;
	    str1="162000";	//     sqrt(162000)
	}
	else if (ig>0) str1=inpData.substring(0,ig).trim();
	else str1=inpData.trim();
	int ix=str1.indexOf(".");	//       小数点位置
	int nax=str1.length();	//         桁数
	na=nax;
    int  i2=0;		//             カウンタ
    for (int i=0;i<maxDigits;i++) a[i]=0;
	try {
	  a00=Double.parseDouble(str1);
	  // An odd-length integer part gets a leading zero at a[0], because digits are taken in pairs
	  // counted from the decimal point. Example: "123" gives a=[0,1,2,3] and na 4.
	  if (ix<0) {	//                  整数のみ
		nai=nax;
		na=na+nai%2;
        for (int i=0;i<nax;i++) a[i+nai%2]=Integer.parseInt(str1.substring(i,i+1));
	  }
	  else if (ix==0) {	//           .5
	    // ".5" gives a=[5] and nai 0.
	    nai=0;
	    na--;
        for (int i=1;i<nax;i++) a[i-1]=Integer.parseInt(str1.substring(i,i+1));
	  }
	  else if (ix==1) {
		// "0.25" drops the "0." and gives a=[2,5]; "5.25" gives a=[0,5,2,5] with nai 1, and na
		// stays 4 because the padding zero takes the place of the point.
		if (str1.substring(0,1).equals("0")) {
			nai=0;
			na=na-2;
            for (int i=2;i<nax;i++) a[i-2]=Integer.parseInt(str1.substring(i,i+1));
		}
		else {
			nai=1;
			a[1]=Integer.parseInt(str1.substring(0,1));
            for (int i=2;i<nax;i++) a[i]=Integer.parseInt(str1.substring(i,i+1));
		}
	  }
	  else {
	  	// Example: for "152.2756", ix and nai are 3, na is 8 and a=[0,1,5,2,2,7,5,6].
	  	nai=ix;
	  	na=na-1+nai%2;
	  	i2=0;
        for (int i=0;i<nax;i++) {
        	if (!str1.substring(i,i+1).equals(".") ) {
        		a[i2+nai%2]=Integer.parseInt(str1.substring(i,i+1));
        		i2++;
        	}
        }
	  }
	}
    catch(Exception ex2) {}
	if (goldMode==0) t1.setToolTipText(t1.getText()+" ("+nax+"ch)");
	else  t1.setToolTipText("Golden Ratio or Golden Angle");
    System.out.println("ix="+ix+"  na="+na+"  nai="+nai);
}  //--- getN() -----------------------------------
/**
 * d(nc1)*m  ⇒ d2
 * return the length of d2
 */
public int multN1(int d[], int nc1, int m, int[] d2) {
	// Multiplies by the single value m from the last digit with carry and puts a final carry in
	// front. Example: [2,5]×4 gives 5×4=20 (keep 0, carry 2), then 2×4+2=10 (keep 0, carry 1), so
	// the result is [1,0,0] with length 3. d2 needs room for nc1+1 digits.
	int  b1,b0=0;
	for (int i=nc1-1;i>=0;i--) {
		b1=d[i]*m+b0;
		d2[i]=b1%10;
		b0=b1/10;
	}
	if (b0>0)	{
		for (int i=nc1-1;i>=0;i--) d2[i+1]=d2[i];
		d2[0]=b0;
		return nc1+1;
	}
	return nc1;
}  //--- ---------------------------------------------
/**
 * d1*d2 ⇒ d
 */
public void multNN(int[] d1, int na1, int[] d2, int na2, int[] d) {
	// The digit pair (i1,i2) lands at index i1+i2+1, so d must start at zero with room for na1+na2
	// digits, and d[0] is the top digit. The carry left after each row goes into d[i2], which the
	// next row's additions carry further.
	int b1,b0;
	for (int i2=na2-1;i2>=0;i2--) {
		b0=0;
		for (int i1=na1-1;i1>=0;i1--) {
		    b1=d[i1+i2+1]+d1[i1]*d2[i2]+b0;
		    d[i1+i2+1]=b1%10;
		    b0=b1/10;
		}
	    if (b0>0) d[i2]+=b0;
	}
}
/**
 * Append the lines of calculation step i (計算過程表示)
 */
public void  outP(int i) {
    String  str1="";
    String  sout2="";
	// iline1 is the column where the remainder and product rows end; it moves two columns per step
	// because each step brings down two digits. nd2 is the column of the step's digit.
	int nd2=3+i;
	int ns=3;
	int ig0=3;
	int  iline1=10+2*i;
	//
	if (i==0) {
	    for (int j=0;j<ns+i;j++) str1=str1+" ";
	    sout2=str1+b1;		//        line1
		for (int j=ns+1;j<iline1-2;j++) sout2=sout2+" ";	//         0
		sout2=sout2+".";
	    for (int j=0;j<na;j++) sout2=sout2+a[j];
		sout2=sout2+"\n";	//         1
	    sout2=sout2+"1:";
	    for (int j=0;j<ns-2;j++) sout2=sout2+" ";
	    sout2=sout2+b1;
		for (int j=ns+1;j<iline1-nd1+1;j++) sout2=sout2+" ";	//         0
	    for (int j=0;j<nd1;j++) sout2=sout2+f[j];
		sout2=sout2+"\n";	//         2
	}
	else {	//               line1
		// A first root digit of 5 or more gives the doubled divisor an extra leading digit, so the
		// divisor row starts one column further left.
		if (d[0]>=5) ig0--;
		int  iguide;
		// iguide is the width of the "n:" label, from 2 to 4 characters, so the digit keeps its
		// column as the step number grows.
		iguide=4;
		if (i<9) iguide=2;
		else if (i<99) iguide=3;
	    for (int j=0;j<ig0;j++) str1=str1+" ";
	    for (int j=0;j<nc;j++) str1=str1+g[j];
		// The padding right-aligns the remainder at column iline1.
		int ig2=iline1-ig0-nc-nd0+1;
		for (int j=0;j<ig2;j++) str1=str1+" ";
	    for (int j=0;j<nd0;j++) str1=str1+e[j];
		sout2=str1+"\n";
	    sout2=sout2+(i+1)+":";
		for (int j=0;j<nd2-iguide;j++) sout2=sout2+" ";
	    sout2=sout2+b1;
		ig2=iline1-nd2-1-nd1+1;
		for (int j=0;j<ig2;j++) sout2=sout2+" ";
	    for (int j=0;j<nd1;j++) sout2=sout2+f[j];
		sout2=sout2+"\n";	//         1
	}  //        -- i==0
	// Rows collect in sb, which run1 appends to the output after the header.
	sb.append(sout2);
} //---- outP ---------------------------------------------
/**
 * Append the remainder line of the last step (計算過程表示)
 */
public void  outP1(int i) {
    // Builds the divisor and remainder row that follows the last step, aligned like outP's rows
    // for step i.
    String  str1="";
    String  sout2="";
	int  ig0=3;
	int  iline1=10+2*i;
	//
	if (i!=0) {	//               line1
		if (d[0]>=5) ig0--;
	    for (int j=0;j<ig0;j++) str1=str1+" ";
	    for (int j=0;j<nc;j++) str1=str1+g[j];
		int ig2=iline1-ig0-nc-nd0+1;
		for (int j=0;j<ig2;j++) str1=str1+" ";
	    for (int j=0;j<nd0;j++) str1=str1+e[j];
		sout2=str1+"\n";
	}
	sb.append(sout2);
} //---- outP1 ---------------------------------------------
public void  outPr() {
	// Lists the root digits separated by spaces; run1 prints this line when steps are shown.
	String	sout2="        .";
    for (int j=0;j<na0;j++) {
    	sout2=sout2+" "+d[j];
    }
    area2.append(sout2+"\n");
}  //---- outPr  ------------------------------------------
public void  paint1(Graphics g) {
		// Draws only in graphic mode. It reads accum line by line and draws each line at pixel row
		// ir×iord, with the colour chosen by the line's shape: separators starting "-" in red,
		// rows with ":" in blue, result rows starting "  :" in red and check rows in gray. i
		// counts lines since the last separator.
		if (!ckGraph.isSelected() ) return;
    int  i=0;
    char[] c=accum.toCharArray();
    String str1="",str2="";
    int  iord=1;
    iendg=0;
    mwidth=0;
	g.setFont(f1s);
	g.setColor(Color.BLUE);
	 try {
		  CharArrayReader cr1=new CharArrayReader(c);
		  BufferedReader br1=new BufferedReader(cr1); 
		  do {
			  str1=br1.readLine(); 
			  i++;
			  if (str1=="" || str1==null) break;
			  if (str1.startsWith("-")) {
			  	g.setColor(Color.RED);
			  	i=0;
			  }
			  if (str1.indexOf(":")>0) g.setColor(Color.BLUE);
			  if (str1.startsWith("  :")) g.setColor(Color.RED);
			  if (str1.startsWith("check=")) g.setColor(Color.GRAY);
			  // The second line after a separator with no ":" is the first step row when steps are
			  // shown. Its first four characters, ending in the root digit, are drawn blue, the
			  // input digits black, and paint1L0 draws the radical sign over it.
			  if (i==2 && str1.indexOf(":")<=0) {
				g.setColor(Color.BLUE);	//１行目
				g.drawString(str1.substring(0,4),0*rw,ir*iord);
				g.setColor(Color.BLACK);
				g.drawString(str1.substring(4),4*rw,ir*iord);
		    	paint1L0(g,str1,ir*(iord-1));
			  }
			  else  g.drawString(str1,0*rw,ir*iord);
			  // Odd-numbered rows with ":" from the third line on are the product rows; paint1L1
			  // marks them using the row above.
			  if (str1.indexOf(":")>0) {
				  if (i>=3)  if (i%2==1) paint1L1(g,str2,i,ir*iord);
			  }
			// The line count and widest line feed the sizing in changeDispMode.
			iendg++;
			mwidth=Math.max(mwidth,str1.length());
			iord++;
			str2=str1;
		  } while (true);
		  br1.close();
		}
		catch(Exception ex4) {
			ex4.printStackTrace();
		}
	// Digit-cell markers are drawn last, over the text.
	paint1N(g);
}  //---- paint1 ---------------------------------------------------
public void  paint1L0(Graphics g,String str1, int y) {
	// The bar starts at column 8 and spans two columns per requested digit, as outP does; the two
	// short strokes form the hook of the radical sign.
	int ix2=8,ix1=rw*ix2+rw*(digitCount+2)*2;
    g.setColor(Color.GRAY);
    g.drawLine(ix2*rw, y, ix1, y);
    g.drawLine(ix2*rw, y, ix2*rw-rw/2, y+ir);
    g.drawLine(ix2*rw-rw/2, y+ir, ix2*rw-rw*3/4, y+ir/2);
	g.setColor(Color.BLUE);
}  //--- paint1L0 ---------------------
public void  paint1L1(Graphics g,String str2, int i,int y) {
	g.setColor(Color.GRAY);
    int  ix21=-1,ix22=-1;
    int  ix31=-1,ix32=-1;
	// For the first product row the columns are fixed. For later rows the row above (divisor, then
	// remainder) is scanned: ix21 to ix22 spans the divisor, ix31 is where the remainder starts
	// and ix32 is the line end. The lines and "+"/"-" signs show that the digit is added to the
	// divisor and the product is subtracted from the remainder.
	if (i==3) {
    	ix21=3;
    	ix22=4;
    	ix31=9;
    	ix32=11;
	}
	else {
		ix31=-1;
		ix22=-1;
		ix21=-1;
		ix32=str2.length();
		for (int j=0;j<str2.length();j++) {
			String str3=str2.substring(j,j+1);
			if (ix21<0 && !str3.equals(" ") ) ix21=j;
			if (ix21>0 && ix22<0 && str3.equals(" ")) ix22=j;
			if (ix22>0 && ix31<0 && !str3.equals(" ")) ix31=j;
		}
	}
    g.drawLine(ix21*rw-5, y, ix22*rw, y);
    g.drawLine(ix31*rw-5, y, ix32*rw, y);
    g.drawString("+", (ix22-2)*rw,y);
    g.drawString("-", (ix31-1)*rw,y);
	g.setColor(Color.BLUE);
}  //--------------------------------------------
public void  paint1N(Graphics g) {
	// Green cells mark where the awaited digit belongs: on the root row at the step's column, and
	// on that step's product row at column nd2, following outP's layout.
	if (ij<0) return;
	int  iline1=10+2*ij;
    g.setColor(Color.GREEN);
	g.fillRect(iline1*rw,4*ir-ir+2,rw,ir-2);
	int ns=3;
	int nd2=ns+ij;
	g.fillRect(nd2*rw,(5+2*ij)*ir-ir+2,rw,ir-2);
}  //--- paint1N -------------------
public void  run() {
  // The controls stay disabled until the end, so that no second thread starts on the shared
  // arrays.
  btCalc.setEnabled(false);
	ckState.setEnabled(false);	//           計算過程
	ckGraph.setEnabled(false);	//           Gra
	cb1.setEnabled(false);
    getN();
	getM1();
    // In the application, an input of "0" runs the sample list instead.
    if (appletMode==0 && param0==0 && t1.getText().equals("0")) {
    	run0();
    }
    else if (param0!=0 && ckGraph.isSelected()) {	//      筆算モード
    	ckState.setSelected(true);
		t1.setEnabled(false);
		ij=-1;	//            marker
    	// The full root is computed once and copied to da; the display is then rebuilt with one
    	// more digit each time the user presses the matching digit.
    	int dC2=digitCount;
    	int[] da=new int[maxDigits];
    	run1(1);
		for (int i=0;i<dC2;i++) da[i]=d[i];
		// Setting key to the first digit skips the wait for it, so the first step appears without
		// input.
		key=d[0];
		digitCount=1;
		while (digitCount<=dC2) {
			// Polls key every 10 ms while the listener sets it. A supplies the right digit, X
			// jumps to the full count, and a wrong digit shows a hint to go larger or smaller and
			// waits again.
			while (key<0) {
        		ij=digitCount-1;	//               marker
		  		try{Thread.sleep(10);}	//      key
				catch(InterruptedException ex2) {}
				if (key==da[digitCount-1]) break;
				if (key==10) {	//            auto
					key=da[digitCount-1];
					break;
				}
				if (key==11) {
					digitCount=dC2;
					break;
				}
				if (key>=0) {
					String str9="小";
					if (key<da[digitCount-1]) str9="大";
					JOptionPane.showMessageDialog(self, key+" ?　－＞ もっと "+str9,"error !", JOptionPane.PLAIN_MESSAGE);
					key=-1;
				}
			}	//              key
			self.clear();
			// Integer division gives 1 only when digitCount reaches dC2, so only the last pass
			// prints the full result.
			run1(digitCount/dC2);
			key=-1;
			ij=-1;
			if (fCalcEnd==1) break;
			digitCount++;
		}
		digitCount=dC2;
		t1.setEnabled(true);
    }
    else run1(1);
    repaint();
    btCalc.setText("計算 ＆ 表示");
    btCalc.setEnabled(true);
	ckState.setEnabled(true);
	ckGraph.setEnabled(true);
	cb1.setEnabled(true);
}  //---- run()  -----------------------------------
public void  run0() {	//           サンプルを順次計算
   // Each sample goes through the text field because getN reads it from there. The field is set
   // back to "0" afterwards, so the next Calc runs the list again.
   double[] a00s={12.,34.5,.12345,.987,152.2756,0.};
   for (int i=0;i<a00s.length;i++) {
   	t1.setText(""+a00s[i]);
   	getN();
   	run1(1);
   }
   t1.setText("0");
}  //---- run0()  ----------------------------------------
/**
 * 計算 実行
 * @param showResult 1: show the full result
 */
public void run1(int showResult) {
	// Saves the earlier output, which is appended below this run so the newest run comes first.
	accum=area2.getText();
  sb=new StringBuffer();
	runCount++;
	// calcGoldA0 drops four digits, so three extra digits are computed on full runs.
	if (goldMode==2 && showResult==1) digitCount=digitCount+3;
	calcSqrt();
	sb.append("\n");
	if (showResult==1 || fCalcEnd==1) {
		int  irt=-1;
	    String str1="  : ";
	    if (nai==0) {
	    	str1="  : 0.";
	    	irt=0;
	    }
	    // Each integer input pair gives one root digit, so the point follows index (nai+1)/2−1.
	    // For 152.2756 that is index 1, and d=[1,2,3,4] prints "12.34". With no integer part the
	    // index is −1, so "0." is written first and irt counts fraction digits from the start.
	    int icurA=(nai+1)/2-1;	//       小数点の位置
	    for (int j=0;j<na0;j++) {
	    	if (irt>=0) irt++;
		    // irt stays -1 until the point, so only fraction digits are grouped by ten.
		    if (irt%10==1 && irt>1) str1=str1+" ";
	    	str1=str1+d[j];
	    	if (j==icurA) {
	    		str1=str1+".";
	    		irt=0;
	    	}
	    }  //         j=...)
	    sb.append(str1);
		if (fCalcEnd==1) sb.append(" (exact)\n");
		else sb.append("\n");
	    // A comma in the input asks for a second copy, wrapped every groupLen fraction digits and
	    // indented under the first digits.
	    if (ig>0) {
			if (na0>groupLen+icurA+1) {
				String str2="";
				for (int j=0;j<Math.max(icurA,0)+6;j++) str2=str2+" ";
				irt=-1;
		    	str1="  = ";
		    	if (nai==0) {
		    		str1="  = 0.";
		    		irt=0;
		    	}
	    		for (int j=0;j<na0;j++) {
	    			if (irt>=0) irt++;
	    			if (irt%10==1 && irt>1) str1=str1+" ";
		    		if (irt%groupLen==1 && irt>1) str1=str1+"\n"+str2;
		    		str1=str1+d[j];
		    		if (j==icurA) {
		    			irt=0;
		    			str1=str1+".";
		    		}
	    		}  //         j=...)
	    		sb.append(str1+"\n");
			}
	    }
	} // (showResult==1 )
	//= 確認表示
	if (appletMode==0 && param0==0) {
		// Squares the root digits with multNN and prints them as 0.…, to compare with the scaled
		// input in the header. It then rebuilds the root as a double scaled by 10^((nai+1)/2), for
		// example 0.1234×100=12.34, and prints its square and its relative error against a00.
		int  i=0;
		int ni=na0*2;
		int[] g=new int[ni];
		multNN(d, na0, d, na0, g);
		String str5="\ncheck=0.";
	    for (i=0;i<ni;i++) {
			str5=str5+g[i];
			if ((i+1)%10==0) str5=str5+" ";
			if ((i+1)%groupLen==0) str5=str5+"\n        ";
		}
		sb.append(str5+"\n");
		check=0;
		for (i=0;i<na0;i++) check=check+d[i]*Math.pow(10,-(i+1));
		check=check*Math.pow(10,(nai+1)/2);
		sb.append("  f="+check+"\n");
		sb.append("  f*f="+check*check+"\n");
		double rat=0;
		if (a00>0) {
			rat=(check*check-a00)/a00;
			sb.append("  err="+rat+"\n\n");
		}
		else sb.append("\n");
	}
	String str5=" 0.";
	area2.setText("-------------------------------\n");
    for (int j=0;j<na;j++) str5=str5+a[j];
    // The exponent is the integer digit count rounded up to even, matching the padded a;
    // "152.2756" shows 0.01522756 x 10^4.
    if (nai>0) str5=str5+" x 10^"+((nai+1)/2)*2;
    area2.append("["+runCount+"] "+t1.getText()+" --> "+str5+"\n");
    area2.append("-------------------------------\n");
	if (ckState.isSelected()) outPr();		//計算過程表示
	area2.append(sb.toString());
	if (goldMode==1) calcGoldR();
	if (goldMode==2) calcGoldA0();
	if (goldMode==12) calcGoldA1();
	area2.append(accum);
	accum=area2.getText();
	// In graphic mode the text is cleared, and changeDispMode fills it with blank sizing text.
	if (ckGraph.isSelected()) area.setText("");	//     ☆ 画面表示
	else area.setText(accum);
	changeDispMode();
}  //---- run1()  ----------------------------------
/**
 * setBF1()
 */
public void setBF1(JLabel parLb) {
	parLb.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
	parLb.setForeground(Color.BLUE);
} 
/**
 *  x -  y
 *  Input : x[na1]  y[na2]
 * Output : x (result of subtraction),  return value = nd
 */
public int  subNN(int[] x, int na1, int[] y, int na2) {
	// Subtracts y from x, both right-aligned to length max(na1,na2), starting from the last digit.
	// A borrow takes from the digit to the left; if that digit is 0, the nearest nonzero digit
	// further left is decremented and the digits between become 9. Example: 100−1 gives [0,9,9].
	// The result overwrites x and keeps its leading zeros, which calcSqrt strips; x must not be
	// less than y.
	int  r[]=new int[maxDigits];
	int  nd1;
	int  d1[]=new int[maxDigits];
	int  d2[]=new int[maxDigits];
	int i;
	int  i1;
	nd1=Math.max(na1,na2);
	for (i=0;i<nd1;i++) {
		d1[i+nd1-na1]=x[i];
		d2[i+nd1-na2]=y[i];
	}
	for (i=nd1-1;i>=0;i--) {
		if (d1[i]>=d2[i]) r[i]=d1[i]-d2[i];
		else { 
			if (d1[i-1]<=0) {
				// borrow from the nearest nonzero higher digit
				for (i1=i-2;i1>=0;i1--) if (d1[i1]>0)  {
					d1[i1]--;
					for (int i2=i-1;i2>=i1+1;i2--) d1[i2]=9;
					r[i]=10+d1[i]-d2[i];
					break;
				}
				continue;
			}
			d1[i-1]--;
			r[i]=10+d1[i]-d2[i];
		}
	}
    for (i=0;i<nd1;i++) x[i]=r[i];
	return nd1;
}  // --------------------

}  //---- class SqrtExt  ----------------------------------------

/*
 * Builds a form for keying in an electronic check and sends it as a "check" transaction. process()
 * checks the required fields and the amount on the Swing thread, tells the parent that a manual
 * transaction has started, and disables both buttons. It then fills and runs a TalviLinTransaction
 * on a new thread, reporting success, decline or exception back through the TransactionInterface
 * parent. reset() clears every field and enables the buttons again. It is the only code here that
 * does so, so the panel stays locked after a submit until reset() is called.
 */
package talvilin.jcharge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import talvilin.util.NumberType;

/**
 * Manual entry of an electronic check, sent as a "check".
 */
public class CheckPanel extends JPanel {
	/**
	 * Receives the start, outcome and exception callbacks of each check submitted from this panel.
	 */
	TransactionInterface parent;
	boolean swipeMode = false;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel checkPanel = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JPanel optionalPanel = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	TitledBorder titledBorder1;
	JButton processButton = new JButton();
	JButton resetButton = new JButton();
	JLabel nameLabel = new JLabel();
	JLabel routingLabel = new JLabel();
	JLabel accountLabel = new JLabel();
	JLabel amountLabel = new JLabel();
	JLabel invoiceLabel = new JLabel();
	JLabel desLabel = new JLabel();
	JLabel ssnLabel = new JLabel();
	JLabel dlNumLabel = new JLabel();
	JLabel dlStateLabel = new JLabel();
	JTextField nameTextField = new JTextField();
	JTextField routingTextField = new JTextField();
	JTextField accountTextField = new JTextField();
	JTextField amountTextField = new JTextField();
	JTextField invoiceTextField = new JTextField();
	JTextField descTextField = new JTextField();
	JTextField ssnTextField = new JTextField();
	JTextField dlNumTextField = new JTextField();
	JTextField dlStateTextField = new JTextField();

	public CheckPanel(TransactionInterface parent, boolean swipeMode){
		this.parent = parent;
		this.swipeMode = swipeMode;
		try{
			jbInit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),"Optional");
		setLayout(borderLayout1);
		checkPanel.setLayout(gridBagLayout2);
		optionalPanel.setBorder(titledBorder1);
		optionalPanel.setLayout(gridBagLayout1);
		label(nameLabel, "Account Holder:");
		label(routingLabel, "Routing Number:");
		label(accountLabel, "Account Number:");
		label(amountLabel, "Amount:");
		label(invoiceLabel, "Invoice No:");
		label(desLabel, "Description:");
		label(ssnLabel, "SSN:");
		label(dlNumLabel, "Driver's License No:");
		label(dlStateLabel, "License State:");
		nameTextField.setPreferredSize(new Dimension(200, 20));
		routingTextField.setPreferredSize(new Dimension(125, 20));
		accountTextField.setPreferredSize(new Dimension(125, 20));
		amountTextField.setPreferredSize(new Dimension(75, 20));
		amountTextField.setHorizontalAlignment(SwingConstants.TRAILING);
		invoiceTextField.setPreferredSize(new Dimension(100, 20));
		descTextField.setPreferredSize(new Dimension(200, 20));
		ssnTextField.setPreferredSize(new Dimension(100, 20));
		dlNumTextField.setPreferredSize(new Dimension(100, 20));
		dlStateTextField.setPreferredSize(new Dimension(40, 20));
		processButton.setText("Process New Check");
		processButton.setPreferredSize(new Dimension(123, 40));
		processButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
		processButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				process();
			}
		});
		resetButton.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
		resetButton.setText("Reset");
		resetButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		// The six main rows are laid out from these parallel arrays. Row i puts labels[i] in
		// column 0 and fields[i] in column 1, so both arrays must keep the same order and length.
		JLabel[] labels = {nameLabel, routingLabel, accountLabel, amountLabel, invoiceLabel, desLabel};
		JTextField[] fields = {nameTextField, routingTextField, accountTextField, amountTextField, invoiceTextField, descTextField};
		for(int i = 0; i < labels.length; i++){
			checkPanel.add(labels[i],    new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
			checkPanel.add(fields[i],    new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		}
		optionalPanel.add(ssnLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		optionalPanel.add(ssnTextField,    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		optionalPanel.add(dlNumLabel,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		optionalPanel.add(dlNumTextField,    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		optionalPanel.add(dlStateLabel,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		optionalPanel.add(dlStateTextField,    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		// The optional block sits in column 2 and spans rows 0 to 5, so it lines up beside the
		// main fields. The two buttons then go on row 6 under columns 1 and 2.
		checkPanel.add(optionalPanel,    new GridBagConstraints(2, 0, 1, 6, 0.0, 0.0
					,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		checkPanel.add(processButton,    new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		checkPanel.add(resetButton,    new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		add(checkPanel, BorderLayout.NORTH);
	}

	/**
	 * Gives every field label the same bold 11-point font and right alignment, so the text sits
	 * against its field.
	 */
	private void label(JLabel label, String text){
		label.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
		label.setHorizontalAlignment(SwingConstants.TRAILING);
		label.setText(text);
	}

	/**
	 * Only name, routing, account and amount are required. Each blank one adds a line to a single
	 * warning, so a blank name and amount are listed together in one message, and nothing is sent.
	 */
	void process(){
		String mesg = "";
		if(nameTextField.getText().trim().equals(""))
			mesg += "\nAccount Holder";
		if(routingTextField.getText().trim().equals(""))
			mesg += "\nRouting Number";
		if(accountTextField.getText().trim().equals(""))
			mesg += "\nAccount Number";
		if(amountTextField.getText().trim().equals(""))
			mesg += "\nAmount";
		if(!mesg.equals("")){
			JOptionPane.showMessageDialog(null,"Missing field(s): "+mesg,"Warning", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// NumberType.getDouble strips $ and commas and reads unparsable text as 0. So "$1,250.00"
		// passes as 1250.0, while "abc" is refused here as a zero amount.
		if(NumberType.getDouble(amountTextField.getText()) == 0){
			JOptionPane.showMessageDialog(null,"     Amount cannot be 0.","Warning", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The parent is told before the thread starts. The buttons are disabled so that a second
		// click cannot submit the same check again while the first is running.
		parent.manualTransaction();
		processButton.setEnabled(false);
		resetButton.setEnabled(false);
		// The gateway call runs off the Swing event thread so the window stays responsive. The
		// field values are read from inside this thread.
		new Thread(){
			public void run(){
				TalviLinTransaction tran = new TalviLinTransaction();
				try{
					tran.setKey(Login.getSourceKey());
					tran.setPhoneId(Login.getInstallKey());
					tran.setCommand("check");
					tran.setTerminal(Login.getUser());
					tran.setCardHolder(nameTextField.getText().trim());
					tran.setCard("");
					tran.setCardType("Check");
					tran.setRouting(routingTextField.getText().trim());
					tran.setAccount(accountTextField.getText().trim());
					// Amount and subtotal get the same value. BigDecimal.valueOf goes through the
					// double's decimal string, so 12.5 becomes 12.5 rather than a long binary
					// expansion.
					tran.setAmount(BigDecimal.valueOf(NumberType.getDouble(amountTextField.getText())));
					tran.setSubTotal(BigDecimal.valueOf(NumberType.getDouble(amountTextField.getText())));
					tran.setInvoice(invoiceTextField.getText().trim());
					tran.setDescription(descTextField.getText().trim());
					// The optional SSN and licence fields are set only when filled in, so a blank
					// one leaves that property of the transaction untouched.
					if(!ssnTextField.getText().trim().equals(""))
						tran.setSsn(ssnTextField.getText().trim());
					if(!dlNumTextField.getText().trim().equals(""))
						tran.setDriversLicenseNum(dlNumTextField.getText().trim());
					if(!dlStateTextField.getText().trim().equals(""))
						tran.setDriversLicenseState(dlStateTextField.getText().trim());
					tran.setSoftware("ePay Charge");
					TalviLinTransactionRunner r = new TalviLinTransactionRunner(tran);
					// True routes to the success callback and false to the error callback. Either
					// way, the transaction is then recorded in the history under the install key.
					if(r.Run())
						parent.transactionCompletedSuccessfully(tran);
					else
						parent.transactionCompletedWithErrors(tran);
					TransactionHistoryManager.addTransaction(Login.getInstallKey(),tran);
				}catch(Exception e){
					parent.transactionException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Clears all nine fields, including the optional ones, and re-enables both buttons that
	 * process() disabled.
	 */
	void reset(){
		JTextField[] fields = {nameTextField, routingTextField, accountTextField, amountTextField, invoiceTextField,
				descTextField, ssnTextField, dlNumTextField, dlStateTextField};
		for(int i = 0; i < fields.length; i++)
			fields[i].setText("");
		processButton.setEnabled(true);
		resetButton.setEnabled(true);
	}
}

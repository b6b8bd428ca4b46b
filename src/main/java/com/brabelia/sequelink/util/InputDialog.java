/*
 * Shows a centred AWT window with a message, a text field and OK and Cancel buttons, and hands the
 * user's answer to a Port. Pressing Enter in the field or clicking OK queues the field text.
 * Cancel or closing the window queues null. A thread blocked in Port.recv therefore gets either
 * the text or null. The window stays open after an answer and each further action queues another
 * item, so the caller must call destroy to remove it.
 */
package com.brabelia.sequelink.util;

import com.brabelia.sequelink.Message;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** This class opens a dialog with the specified message, allows the
 *  user to enter a value and sends it through the given port.
 */
public class InputDialog {
  private static final String RESOURCE_NAME = "com.brabelia.sequelink.util.util";
  private static final String OK_LABEL = "btn.OK";
  private static final String CANCEL_LABEL = "btn.CANCEL";
  /**
   * Fixed window size, also used to compute the centred position.
   */
  private static final Dimension SIZE = new Dimension(350, 150);

  private Frame frame;
  private Button okButton;
  private Button cancelButton;
  private Label messageLabel;
  private TextField inputField;
  private String inputText;
  
  /**
   * The portal processing the user input
   */
  Port port;

  public InputDialog(Port port, String title, String message, boolean hideInput) {
	this(port, title, message);
	if (hideInput) {
      // Applied after the three-argument constructor has already made the frame visible.
      inputField.setEchoChar('*');
    }
  }

  public InputDialog(Port port, String title, String message) {
	frame = new java.awt.Frame();
    okButton = new java.awt.Button();
    cancelButton = new java.awt.Button();
    messageLabel = new java.awt.Label();
    inputField = new java.awt.TextField();
	
	this.port = port;

    frame.setTitle(title);
    GridBagLayout gbl = new GridBagLayout();
    frame.setLayout(gbl);
    Dimension d = frame.getToolkit().getScreenSize();
    // Centres the window: on a 1920x1080 screen it is placed at (785, 465).
    frame.setLocation((d.width - SIZE.width) / 2, (d.height - SIZE.height) / 2);
    frame.setBackground(SystemColor.control);
    frame.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
		  // Closing the window is reported like Cancel, as a null answer.
		  InputDialog.this.port.send(null);
		}
      }
    );
    
    messageLabel.setText(message);
    
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    // Label and field use weightx 1 with horizontal fill so they stretch across the window width.
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = c.WEST;
    c.fill = c.HORIZONTAL;
    c.insets = new Insets(10, 10, 5, 10);
    c.ipadx = 0;
    c.ipady = 0;
    
    frame.add(messageLabel, c);
    
    inputField.addActionListener (
      new ActionListener() {
        public void actionPerformed (ActionEvent e) { 
		  InputDialog.this.port.send( inputField.getText() );
        }
      }
    );      
    
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = c.WEST;
    c.fill = c.HORIZONTAL;
    c.insets = new Insets(5, 10, 5, 10);
    c.ipadx = 0;
    c.ipady = 0;
    
    frame.add(inputField, c);
	    
    // A one-row grid gives both buttons equal width, with a 10-pixel gap between them.
    Panel p = new Panel(new GridLayout(1, 2, 10, 0));   
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    // The button panel has no weight and no fill, so it keeps its preferred size and is centred.
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = c.CENTER;
    c.fill = c.NONE;
    c.insets = new Insets(10, 10, 10, 10);
    c.ipadx = 0;
    c.ipady = 0;
    
    frame.add(p, c);

    // Button labels come from the util resource bundle under the keys btn.OK and btn.CANCEL.
    okButton.setLabel(
      new Message(RESOURCE_NAME).getMessage(OK_LABEL));
    okButton.addActionListener (
      new ActionListener() {
        public void actionPerformed (ActionEvent e) { 
		  InputDialog.this.port.send( inputField.getText() );
        }
      }
    );
    p.add(okButton);
        
    cancelButton.setLabel(
      new Message(RESOURCE_NAME).getMessage(CANCEL_LABEL));
    cancelButton.addActionListener (
      new ActionListener() {
        public void actionPerformed (ActionEvent e) {
		  InputDialog.this.port.send( null ); 
        }
      }
    );      
    p.add(cancelButton);        
    
    frame.setSize(SIZE);
    frame.setVisible(true);
  }
  
  /**
   * The only way the window is removed; none of the listeners dispose the frame.
   */
  public void destroy() {
    frame.dispose();
  }

}

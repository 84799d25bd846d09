package net.sourceforge.belvavel.Viewers;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog that asks for a use count, a whole number from 0 up. getValue is negative unless OK was
 * pressed with such a number in the field.
 */
public class UseCountDialog extends JDialog {
    private int value = -1;
    private JTextField valueField = new JTextField(6);

    public UseCountDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /** Shows this count in the field. */
    public void setValue(int theValue) {
        valueField.setText(Integer.toString(theValue));
    }

    /** The count entered, or -1 if the dialog was cancelled or the field held no count. */
    public int getValue() {
        return value;
    }

    private void initComponents() {
        JLabel label = new JLabel("Use count:");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        Font font = new Font("SansSerif", 0, 14);
        label.setFont(font);
        valueField.setFont(font);
        okButton.setFont(font);
        cancelButton.setFont(font);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(label);
        getContentPane().add(valueField);
        getContentPane().add(okButton);
        getContentPane().add(cancelButton);
        // Enter in the field presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    // Empty text, letters or a number below 0 leave the value negative.
    private void okButtonActionPerformed(ActionEvent evt) {
        try {
            value = Integer.parseInt(valueField.getText().trim());
        } catch (NumberFormatException nfe) {
            value = -1;
        }
        setVisible(false);
    }

}

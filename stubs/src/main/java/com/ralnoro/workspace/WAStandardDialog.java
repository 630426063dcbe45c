/* Stand-in for the console's standard dialog: a JDialog around one WAPanel with OK, Cancel and
   (hidden unless asked for) Close buttons. Showing it fills the panel (onShow) and sizes it to at
   least what its contents need; OK validates it (validateBeforeOK), applies it (onOK) and closes
   with return value 1; Cancel, Close and the window's close box close with 2 (onCancel). */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class WAStandardDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private WAPanel m_mainPanel;
    private int m_nReturnValue = 2;
    private final JButton m_btnOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
    private final JButton m_btnCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private final JButton m_btnClose = new JButton("Close");

    public WAStandardDialog(Frame owner, boolean bModal)
    {
        super(owner, bModal);
        layoutDialog();
    }

    public WAStandardDialog(Frame owner, String strTitle, boolean bModal)
    {
        super(owner, strTitle, bModal);
        layoutDialog();
    }

    public WAStandardDialog(Frame owner, String strTitle, boolean bModal, WAPanel mainPanel)
    {
        this(owner, strTitle, bModal);
        setMainPanel(mainPanel);
    }

    public WAStandardDialog(Dialog owner, boolean bModal)
    {
        super(owner, bModal);
        layoutDialog();
    }

    public WAStandardDialog(Dialog owner, String strTitle, boolean bModal)
    {
        super(owner, strTitle, bModal);
        layoutDialog();
    }

    private void layoutDialog()
    {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_btnOK);
        buttons.add(m_btnCancel);
        buttons.add(m_btnClose);
        m_btnClose.setVisible(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttons, BorderLayout.SOUTH);
        m_btnOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (validateBeforeOK() && onOK())
                    close(1);
            }
        });
        ActionListener cancel = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (onCancel())
                    close(2);
            }
        };
        m_btnCancel.addActionListener(cancel);
        m_btnClose.addActionListener(cancel);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (onCancel())
                    close(2);
            }
        });
    }

    private void close(int nReturnValue)
    {
        m_nReturnValue = nReturnValue;
        setVisible(false);
        dispose();
    }

    /** Puts the component in the middle of the dialog, above the buttons. */
    void setCenter(Component component)
    {
        BorderLayout layout = (BorderLayout) getContentPane().getLayout();
        Component old = layout.getLayoutComponent(BorderLayout.CENTER);
        if (old != null)
            getContentPane().remove(old);
        getContentPane().add(component, BorderLayout.CENTER);
        getContentPane().validate();
    }

    public void setMainPanel(WAPanel mainPanel)
    {
        m_mainPanel = mainPanel;
        setCenter(mainPanel);
    }

    /** 1 after OK, 2 after Cancel or Close. */
    public int getReturnValue()
    {
        return m_nReturnValue;
    }

    public void setOKButtonVisible(boolean bVisible)
    {
        m_btnOK.setVisible(bVisible);
    }

    void setOKButtonEnabled(boolean bEnabled)
    {
        m_btnOK.setEnabled(bEnabled);
    }

    public void setCancelButtonVisible(boolean bVisible)
    {
        m_btnCancel.setVisible(bVisible);
    }

    public void setCloseButtonVisible(boolean bVisible)
    {
        m_btnClose.setVisible(bVisible);
    }

    public void setHelpTopic(String strHelpTopic)
    {
        // the stand-in console has no help viewer
    }

    public void setHelpProduct(String strHelpProduct)
    {
        // the stand-in console has no help viewer
    }

    /** Fills the dialog before it appears; sizes and centres it on its owner if nobody did. */
    @SuppressWarnings("deprecation")
    public void show()
    {
        if (!isVisible())
        {
            m_nReturnValue = 2;
            onShow();
            if (getWidth() == 0 || getHeight() == 0)
                pack();
            // A size set by the caller for the real console's smaller fonts grows to what the contents need.
            Dimension pref = getPreferredSize();
            Dimension screen = getToolkit().getScreenSize();
            setSize(Math.min(Math.max(getWidth(), pref.width), screen.width),
                Math.min(Math.max(getHeight(), pref.height), screen.height));
            if (getX() == 0 && getY() == 0)
                setLocationRelativeTo(getOwner());
        }
        super.show();
    }

    /** Fills the main panel from its model. */
    protected void onShow()
    {
        if (m_mainPanel == null)
            return;
        try
        {
            m_mainPanel.doDataExchange(false);
            m_mainPanel.setDataChanged(false);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    /** Checked when OK is pressed, before the dialog's onOK; false keeps the dialog open. */
    boolean validateBeforeOK()
    {
        return m_mainPanel == null || m_mainPanel.validateData();
    }

    /** Applies the main panel (validated already); true closes the dialog. */
    protected boolean onOK()
    {
        if (m_mainPanel == null)
            return true;
        try
        {
            return m_mainPanel.doDataExchange(true);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return false;
    }

    /** true closes the dialog. */
    protected boolean onCancel()
    {
        return true;
    }
}

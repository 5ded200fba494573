/*
 * Renders a command-valued parameter as a wrapped text area beside a finder button. Pressing plain
 * F4 in the text area, or clicking the button, opens the command prompter dialog. The dialog
 * receives the trimmed current text, the ASP group and routing identifier from the setters, and
 * the parent command's variable info when there is a parent command. A non-empty result from the
 * dialog replaces the field text.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.PromptedCommand;
import com.elratia.common.as400.prompter.busobj.VariableInfo;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.core.busobj.BasicIdentifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * <p>
 * Renderer for Commands
 *
 *
 */
class CommandParameterRenderer extends ParameterRenderer {
    /**
     * Both stay null until their setters run, and are passed to the dialog as they stand, so the
     * setters must be called before prompting.
     */
    private String aspGroup;
    private BasicIdentifier routingID;
     /**
     * Constructor for Renderer.
     *
     * @param param generic parameter
     * @param rendererNumber renderer number
     */
    public CommandParameterRenderer(GenericParameter param, int rendererNumber) {
        super(param, rendererNumber);
    }

    /**
     * Constructor for Renderer.
     *
     * @param param generic parameter
     * @param rendererNumber renderer number
     * @param overrideSingle do you want to override the single value parameter
     */
    public CommandParameterRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
        super(param, rendererNumber, overrideSingle);
    }

	public void setAspGroup(String group) {
		aspGroup = group;
	}
	
	public void setIdentifier(BasicIdentifier routingID) {
		this.routingID = routingID;
	}
	
    @Override
    protected JComponent renderCenterCell(int rendererNumber, GenericParameter param) {

        // Three rows by 20 columns, and edits reach the inherited innerListener through the
        // document listener added below.
        TextAreaEntryField ta=new TextAreaEntryField(3, 20);
		ta.setLineWrap(true);
		ta.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent ev){
				// Acts on key release and only for plain F4, because any held Shift, Ctrl, Alt or
				// Meta makes the modifier mask non-zero.
				if(ev.getModifiers() ==0 && ev.getKeyCode() == KeyEvent.VK_F4){
			        doPromptAction();
				}
			}
		});
		
        ta.getDocument().addDocumentListener(this.innerListener);
        PanelEntryField p = new PanelEntryField(new GridBagLayout());
        // The 5-pixel bottom inset leaves a gap under the text area. The button is anchored
        // top-right without fill, so it keeps its own size.
        p.add(ta, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,5,0),0,0));
        FinderButton b = new FinderButton();
        b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){
		        doPromptAction();
			}
		});
        p.add(b, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        return p;
    }
    
    private void doPromptAction(){
        // Works on the inherited entryField cast to EntryField, not directly on the text area
        // built above.
        EntryField ef = (EntryField)(this.entryField); 
        String text=ef.getText().trim();
        VariableInfo variableInfo = null;
        PromptedCommand command = parameter.findParentCommand();
        if(command!=null){
        	variableInfo = command.getVariableInfo();
        }
        String revisedText=CommandPrompterDialog.showCommand(CommandParameterRenderer.this, text, aspGroup, this.routingID, variableInfo);
        // A null or empty result leaves the existing text untouched.
        if(revisedText!=null && revisedText.length()>0){
            ef.setText(revisedText);
        }    	
    }
}

package com.valrabex.android.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.parse.ParseException;

/**
 * Alert dialog whose message and buttons can be set before show(). Values left unset get defaults
 * when the dialog is created.
 */
public class NonConnectionDialog extends DialogFragment {

	private String message;
	private DialogInterface.OnClickListener listenerPositive,listenerNegative;
	private AlertDialog.Builder builder;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Defaults are applied here, at creation time, so setters called before show() take
		// precedence.
		if(message==null){
			setMessage("Necesitas estar conectado a Internet para realizar esta acción.");
		}
		if(listenerPositive==null){
			listenerPositive = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			};
		}
		builder = new AlertDialog.Builder(getActivity());
		builder
		.setTitle("Intratables")
		.setMessage(message)
	   .setPositiveButton("Aceptar", listenerPositive);
		// The Cancel button appears only when a negative listener was set.
		if(listenerNegative != null){
			builder.setNegativeButton("Cancelar", listenerNegative);
		}
		// Not cancelable, so the user must press a button to leave.
		builder.setCancelable(false);
		return builder.create();
	}
	
	public void setNonConnectionMessage(ParseException e) {
		// A connection failure gets a fixed text. SCRIPT_ERROR is a cloud code error, and its own
		// message is shown. A null exception or any other code gets the generic text.
		if(e!=null && e.getCode()==ParseException.CONNECTION_FAILED){
			setMessage("La conexión a Internet parece estar desactivada. Por favor, reintente.");
		}else if(e!=null && e.getCode()==ParseException.SCRIPT_ERROR){
			setMessage(e.getMessage());
		}else{
			setMessage("Error inesperado, por favor reintente.");
		}
	}

	// If you want your message, instead of having a non connection message.
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null until onCreateDialog has run.
	 */
	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		listenerPositive = listener;
	}
	
	public void setNegativeButton(DialogInterface.OnClickListener listener) {
		listenerNegative = listener;
	}

	
}

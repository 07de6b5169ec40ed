/*
 * Click callback that receives only the dialog, with no button index.
 */
package com.android.ignite.framework.widget.dialog;

import android.content.DialogInterface;

public interface CustomOnClickListener {
	public void onClick(DialogInterface dialog);
}

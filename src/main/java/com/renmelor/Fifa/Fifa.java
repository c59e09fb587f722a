/*
 * Subclass of Fuse that loads the native "Fifa" library when the class is first initialized.
 */
package com.renmelor.Fifa;

import com.polarbit.fuse.Fuse;

public class Fifa extends Fuse
{
	static
	{
		System.loadLibrary("Fifa");
	}
}

/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package pl.calvofen;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "pl.presspublica.bbwp.permission.C2D_MESSAGE";

	}
}

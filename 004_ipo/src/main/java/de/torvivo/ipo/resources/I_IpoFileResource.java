package de.torvivo.ipo.resources;

public interface I_IpoFileResource {

	/**
	 *
	 * Bundle implementations may set the complete file path
	 * 
	 * @return
	 */
	public String getName();

	public String getType();

	/**
	 * Raw bytes of the file.
	 */
	public byte[] getContent();

}

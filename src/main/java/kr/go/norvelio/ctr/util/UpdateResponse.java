package kr.go.norvelio.ctr.util;

import java.io.Serializable;

public class UpdateResponse implements Serializable{

	/**
	 * Fixed at 1, so serialized instances stay readable after field changes as long as this value
	 * is not changed.
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Status codes for the constructor and setStatus; toString prints the raw number, not the
	 * name.
	 */
	public static final  int UPDATE = 0;
	public static final   int LATEST_VERSION = 1;
	public static final   int FAIL = 2;
	
	private int status;
	private String NewModuleVersion;
	/**
	 * These three arrays are stored and returned by reference, not copied, so changes made by a
	 * caller show through.
	 */
	private byte[] MdlLib;
	private byte[] PblKey;
	private byte[] Config;
	
	public UpdateResponse(int status) {
		super();
		this.status= status;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the new module version
	 */
	public String getNewModuleVersion() {
		return NewModuleVersion;
	}
	/**
	 * @param newModuleVersion the new module version to set
	 */
	public void setNewModuleVersion(String newModuleVersion) {
		NewModuleVersion = newModuleVersion;
	}
	
	public String toString()
	{
		String message = "";
		
		message +="Update Response : " + status +"\n";
		message +="New Module Version : " + NewModuleVersion +" \n";
		// Only the lengths of the byte arrays are printed, and any that are null are left out.
		if(MdlLib!=null) message += " MdlLib file size : " + MdlLib.length+"\n";
		if(Config!=null) message += " Config file size : " + Config.length+"\n";
		if(PblKey!=null) message += " PblKey file size : " + PblKey.length+"\n";
		return message;
		
	}
	/**
	 * @return the configByte
	 */
	public byte[] getConfig() {
		return Config;
	}
	/**
	 * @param configByte the configByte to set
	 */
	public void setConfig(byte[] configByte) {
		this.Config = configByte;
	}
	/**
	 * @return the mdlLibByte
	 */
	public byte[] getMdlLib() {
		return MdlLib;
	}
	/**
	 * @param mdlLibByte the mdlLibByte to set
	 */
	public void setMdlLib(byte[] mdlLibByte) {
		this.MdlLib = mdlLibByte;
	}
	/**
	 * @return the pblKeyByte
	 */
	public byte[] getPblKey() {
		return PblKey;
	}
	/**
	 * @param pblKeyByte the pblKeyByte to set
	 */
	public void setPblKey(byte[] pblKeyByte) {
		this.PblKey = pblKeyByte;
	}
	
	

}

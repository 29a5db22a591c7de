/*
 * Abstract base that adds status, license type, language, version and encoding fields to its
 * subclasses.
 */
package com.tv.ui.model;

public abstract class BaseEntity {
	
	public int status;
	public String license_type;
	public String language;
	public long ver;
	public String encoding;

}

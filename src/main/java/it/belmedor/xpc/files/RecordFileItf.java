/*
 * Declares the enterprise-object contract for a stored file record: the file itself, its name, the
 * relative path part it is kept under, its parent record id and two Boolean flags, plus shared
 * qualifiers and a case-insensitive name ordering for fetching and sorting such records.
 */
package it.belmedor.xpc.files;

import com.webobjects.eocontrol.EOQualifier;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;

import er.extensions.eof.ERXEnterpriseObject;
import er.extensions.eof.ERXQ;

import java.io.File;

public interface RecordFileItf extends ERXEnterpriseObject {

//  ******** INTERFACE FOR RecordFile ********

	public static final EOQualifier imagesOnlyQualifier = ERXQ.equals("flagIsImage", Boolean.TRUE);

	/**
	 * These two qualifiers split records by flagIsImage; a record whose flag is null matches
	 * neither, even though the _NullIsFalse getters report it as false.
	 */
	public static final EOQualifier nonImagesOnlyQualifier = ERXQ.equals("flagIsImage", Boolean.FALSE);

	public static final NSArray<EOSortOrdering> byFileName=new NSArray<EOSortOrdering>(
			EOSortOrdering.sortOrderingWithKey("theFileName",		
					EOSortOrdering.CompareCaseInsensitiveAscending));

	public File theFile_D();
	public void setTheFile_D(File val);


	public Boolean flagIsDefault();
	public void setFlagIsDefault(Boolean val);
	//Get the value or False, if NULL
	public Boolean flagIsDefault_NullIsFalse();

	public Boolean flagIsImage();
	public void setFlagIsImage(Boolean val);
	//Get the value or False, if NULL
	public Boolean flagIsImage_NullIsFalse();

	public String theFileName();
	public void setTheFileName(String val);

	public String thePathPart();
	public void setThePathPart(String val);

	public String theParentRecId();
	public void setTheParentRecId(String val);

}

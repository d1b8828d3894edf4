// Stand-in for the content engine client's com.filenet.apiimpl.util.J2EEUtil: the JAAS subject of
// the current thread.
package com.filenet.apiimpl.util;

import java.security.AccessController;

import javax.security.auth.Subject;

public class J2EEUtil
{
	private static final J2EEUtil INSTANCE = new J2EEUtil();

	public static J2EEUtil getInstance()
	{
		return INSTANCE;
	}

	@SuppressWarnings("removal")
	public Subject getCurrentSubject()
	{
		return Subject.getSubject(AccessController.getContext());
	}
}

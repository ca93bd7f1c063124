/*
 * Application subclass that adds nothing to DorrevikApplication.
 */
package com.quavedor.third.sdk;

import com.dorrevik.DorrevikApplication;

public class QiSuApplication extends DorrevikApplication {

	public QiSuApplication() {
		super();
	}
	
}

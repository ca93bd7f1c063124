/*
 * Application subclass that adds nothing to the Dorrevik application base.
 */
package com.elnorix.third.sdk;

import com.dorrevik.DorrevikApplication;

public class QiSuApplication extends DorrevikApplication {

}

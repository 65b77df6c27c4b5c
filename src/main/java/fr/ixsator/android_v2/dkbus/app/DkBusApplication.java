/*
 * Application class for this build; it takes all its behaviour from AppMain and adds nothing.
 */
package fr.ixsator.android_v2.dkbus.app;

import fr.ixsator.android_v2.app.AppMain;

public class DkBusApplication extends AppMain{

}

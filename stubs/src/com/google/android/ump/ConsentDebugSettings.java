// Stand-in for Google UMP consent (not served by any registry): debug settings of a consent request.
package com.google.android.ump;

public class ConsentDebugSettings {
}

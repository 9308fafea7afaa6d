// Stand-in for the legacy AdMob SDK's AdRequest (no targeting is used).
package com.google.ads;

public class AdRequest {
}

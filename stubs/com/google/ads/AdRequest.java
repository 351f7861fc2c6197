/*
 * Stand-in for the AdMob SDK's ad request: it asks for nothing, since no ad server is reached from
 * here.
 */
package com.google.ads;

public class AdRequest {
}

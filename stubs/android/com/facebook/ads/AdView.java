// Stand-in for the Facebook Audience Network SDK's banner view, which the app only declares.
package com.facebook.ads;

/**
 * Not a view, unlike the SDK's.
 */
public class AdView {
}

/* Stand-in for the Facebook SDK (share service, not served here): base of what can be shared. */
package com.facebook.share.model;

public abstract class ShareContent {
}

// Stand-in for GeckoView's AllowOrDeny: the two answers a load or popup request takes.
package org.mozilla.geckoview;

public enum AllowOrDeny { ALLOW, DENY }

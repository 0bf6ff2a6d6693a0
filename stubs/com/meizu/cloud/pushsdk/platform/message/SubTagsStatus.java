// Stand-in for the Meizu push SDK; plain, no push service.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}

// Stand-in for the HeyTap (Oppo) push SDK; plain, no push service.
package com.heytap.mcssdk.mode;

public class CommandMessage {
}

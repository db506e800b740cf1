// Stand-in for the Youku player SDK's goplay failure (an SDK jar no registry serves).
package com.youku.player.goplay;

public class GoplayException extends Exception {
}

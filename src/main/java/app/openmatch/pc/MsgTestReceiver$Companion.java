/*
 * Empty holder type whose private constructor prevents instances from outside it.
 */
package app.openmatch.pc;

public final class MsgTestReceiver$Companion {

    private MsgTestReceiver$Companion() {}
}

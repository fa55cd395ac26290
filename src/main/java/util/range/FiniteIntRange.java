/*
 * Declares a final IntProgression subclass that adds no members.
 */
package util.range;

public final class FiniteIntRange extends IntProgression {

}

/* Stand-in for the comment service cn.sharesdk.socialization.Socialization: only registered, never run here. */
package cn.sharesdk.socialization;

public class Socialization {
}

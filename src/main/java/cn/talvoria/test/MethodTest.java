/*
 * Declares a public class with no members.
 */
package cn.talvoria.test;

public class MethodTest {

}

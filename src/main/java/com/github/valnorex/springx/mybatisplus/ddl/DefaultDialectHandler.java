/*
 * Concrete handler that inherits everything, including the no-op autoTable.
 */
package com.github.valnorex.springx.mybatisplus.ddl;

public class DefaultDialectHandler extends AbstractDialectHandler {

}

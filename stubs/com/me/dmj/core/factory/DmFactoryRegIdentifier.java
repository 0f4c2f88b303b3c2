// Stand-in of the host server's marker for the methods of a DmFactoryRegApi that give a
// key -> class entry.
package com.me.dmj.core.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DmFactoryRegIdentifier {
}

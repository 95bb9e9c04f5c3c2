package com.telmera.utils;

/**
 * Holds a class name, a function name and a locked flag; toString gives, for example, "A.b() is
 * locked", or "is unlock" when the flag is false.
 */
public class Mutex {
    public String className, functionName;
    public boolean locked;

    public Mutex(String _className, String _functionName)
    {
    	className = _className;
    	functionName = _functionName;
    }

    @Override
    public String toString()
    {
    	String s = className + "." + functionName + "() is ";
    	s += locked ? "locked" : "unlock";

    	return s;
    }


  }

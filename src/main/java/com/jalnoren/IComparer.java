package com.jalnoren;

/**
 * Base for comparers; equals(Object,Object) is an overload, not Object.equals, and defaults to
 * compare()==0.
 */
public abstract class IComparer
{
	/**
	 * Compare two objects
	 * 
	 * @param o1
	 *            an object
	 * @param o2
	 *            another object
	 * @return 0 if the arguments are equal, a negative value if o1 is less,
	 *         a positive value if o1 is greater
	 */
	public abstract int compare(Object o1, Object o2);

	/**
	 * The default implementation tests if compare==0
	 * 
	 * @param anObj1
	 *            an object
	 * @param anObj2
	 *            another object
	 * @return true if they are equal
	 */
	public boolean equals(Object anObj1, Object anObj2)
	{
		int c = compare(anObj1, anObj2);
		return c == 0;
	}

	// ::STANDARD COMPARERs

	public static IComparer IntegerComparer = new IComparer()
	{
		public int compare(Object o1, Object o2)
		{
			// Non-Integer arguments throw ClassCastException, null ones NullPointerException.
			int int1 = ((Integer) o1).intValue();
			int int2 = ((Integer) o2).intValue();
			// Explicit comparisons instead of subtraction, which would overflow for values far
			// apart.
			if (int1 > int2) return 1;
			if (int1 < int2) return -1;
			return 0;
		}

		public boolean equals(Object o1, Object o2)
		{
			int int1 = ((Integer) o1).intValue();
			return int1 == ((Integer) o2).intValue();
		}
	};

	public static IComparer BooleanComparer = new IComparer()
	{
		public int compare(Object o1, Object o2)
		{
			boolean int1 = ((Boolean) o1).booleanValue();
			boolean int2 = ((Boolean) o2).booleanValue();
			// Orders false before true.
			if (int1 && !int2) return 1;
			if (!int1 && int2) return -1;
			return 0;
		}

		public boolean equals(Object o1, Object o2)
		{
			boolean b1 = ((Boolean) o1).booleanValue();
			boolean b2 = ((Boolean) o2).booleanValue();
			return b1 == b2;
		}
	};

	public static IComparer StringComparer = new IComparer()
	{
		public int compare(Object o1, Object o2)
		{
			String str1 = (String) o1;
			String str2 = (String) o2;
			return str1.compareTo(str2);
		}

		// Ignores case although compare does not, so "a" and "A" are equal here yet compare
		// nonzero.
		public boolean equals(Object o1, Object o2)
		{
			String str1 = (String) o1;
			return str1.equalsIgnoreCase((String) o2);
		}
	};
}

/*
 * Describes a reference to a rule set by id, display name and active flag, and supplies shared
 * helpers for lists of them. The comparer orders by upper-cased display name and keeps a shared
 * empty-rule-set sentinel at the end. The matcher treats two references as the same when their ids
 * are equal. The sentinel, comparer and matcher are static and created lazily on first request, so
 * the comparer's sentinel checks match only the instance that getEmptyRuleSet has created.
 */
package com.jalnoren.osmc.webservice.rule;

import com.jalnoren.IComparer;
import com.jalnoren.ILocalization;
import com.jalnoren.IMatcher;
import com.jalnoren.osmc.webservice.SoapPropertyInfo;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.SoapSerializableDescriptor;

import java.util.Locale;

import org.fenbedex.serialization.PropertyInfo;

public class RuleSetRef extends SoapSerializable {
	// orders by display name, case-insensitive; the empty rule set always sorts last
	static class DisplayNameComparer extends IComparer {
		@Override
        public int compare(Object object1, Object object2) {
			// Identity checks run before the casts; compare(empty, x) returns 1 and compare(x,
			// empty) returns -1, so the sentinel sorts after every named rule set.
			if (object1 == RuleSetRef.emptyRuleSet) {
				return object2 == RuleSetRef.emptyRuleSet ? 0 : 1;
			}
			if (object2 == RuleSetRef.emptyRuleSet) {
				return -1;
			}
			RuleSetRef ruleSet1 = (RuleSetRef) object1;
			RuleSetRef ruleSet2 = (RuleSetRef) object2;
			// Upper-casing first makes the order ignore case: raw compareTo puts "Beta" before
			// "alpha", but comparing "ALPHA" with "BETA" restores alphabetical order.
			String name1 = ruleSet1.getDisplayName().toUpperCase(Locale.getDefault());
			String name2 = ruleSet2.getDisplayName().toUpperCase(Locale.getDefault());
			return name1.compareTo(name2);
		}

		@Override
        public boolean equals(Object object1, Object object2) {
			return compare(object1, object2) == 0;
		}
	}

	public static class Binary extends SoapSerializableBinary {
		/**
		 * Create an instance of RuleSetRef.
		 * 
		 * @return an instance of this class.
		 */
		@Override
		protected SoapSerializable createInstance() {
			return new RuleSetRef();
		}
	}

	private static final SoapSerializableDescriptor[] descriptors = setupProperties();

	private static SoapSerializableDescriptor[] setupProperties() {
		return new SoapSerializableDescriptor[] { new SoapSerializableDescriptor(32770, 0, new SoapPropertyInfo[] {
				new SoapPropertyInfo("id", PropertyInfo.STRING_CLASS, 0), // 0
				new SoapPropertyInfo("displayName", PropertyInfo.STRING_CLASS, 1), // 1
				new SoapPropertyInfo("active", PropertyInfo.BOOLEAN_CLASS, 2, false), // 2
		}) };
	}

	private static DisplayNameComparer comparer = null;

	private static IMatcher matcher = null;

	private static RuleSetRef emptyRuleSet = null;

	public static IComparer getComparer() {
		if (comparer == null) {
			comparer = new DisplayNameComparer();
		}
		return comparer;
	}

	public static RuleSetRef getEmptyRuleSet(ILocalization ls) {
		if (emptyRuleSet == null) {
			emptyRuleSet = new RuleSetRef();
			emptyRuleSet.setId("empty");
			// The display name comes from the ILocalization passed on the first call; later calls
			// return the same instance and ignore their argument.
			emptyRuleSet.setDisplayName(ls.getLocalized("EmptyRuleSet"));
		}
		return emptyRuleSet;
	}

	public static IMatcher getMatcher() {
		if (matcher == null) {
			matcher = new IMatcher() {
				@Override
                public boolean match(Object object1, Object object2) {
					String id1 = ((RuleSetRef) object1).getId();
					String id2 = ((RuleSetRef) object2).getId();
					// Matching is by id only, so two references with the same id but different
					// display names or active flags still match.
					return id1.equals(id2);
				}
			};
		}
		return matcher;
	}

	public RuleSetRef() {
	}

	public RuleSetRef(String binary64, int version) {
		super.setBinary64(binary64, version);
	}

	@Override
	public SoapSerializableDescriptor getDescriptor(int index) {
		return descriptors[index];
	}

	public String getDisplayName() {
		return getStringPropertyByName("displayName");
	}

	public String getId() {
		return getStringPropertyByName("id");
	}

	public boolean isActive() {
		return getBooleanPropertyByNameNE("active");
	}

	public void setActive(boolean active) {
		setPropertyByName("active", active);
	}

	public void setDisplayName(String displayName) {
		setPropertyByName("displayName", displayName);
	}

	public void setId(String id) {
		setPropertyByName("id", id);
	}
}

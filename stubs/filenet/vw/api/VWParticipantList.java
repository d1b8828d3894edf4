// Stand-in for the engine client API class filenet.vw.api.VWParticipantList: only the members that project files call.
// The users or groups that a directory search of the region found, read once in order.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import filenet.vw.base.VWObjectNotFoundException;

import org.apache.commons.json.JSONObject;

public class VWParticipantList
{
	private final List<VWParticipant> m_participants = new ArrayList<VWParticipant>();
	private int m_next;

	/**
	 * Searches the users or groups (section "users" or "groups") of the security domain whose DN
	 * is domainDn (ignoring case), or of all domains when it is null; an unknown DN throws
	 * VWObjectNotFoundException.
	 * <p>
	 * searchType: its low four bits say how an entry's attribute matches the pattern, ignoring
	 * case: 1 starts with it, 2 contains it, 3 equals it. Bit 0x10 matches the display name
	 * (the alternate attribute) instead of the name. A null or empty pattern matches every entry.
	 * <p>
	 * sortType: 0 leaves the data file's order, 1 sorts ascending, 2 descending, by the matched
	 * attribute ignoring case. Other search or sort types throw VWException.
	 * <p>
	 * maxReturned: above 0 it cuts the list to that many; 0 returns all.
	 */
	VWParticipantList(String section, String domainDn, String pattern, int searchType, int sortType, int maxReturned)
	{
		int match = searchType & 0xf;
		if ((searchType & ~0x1f) != 0 || match < 1 || match > 3)
			throw new VWException("vw.api.InvalidSearchType", "The search type {0} is not valid.", searchType);
		if (sortType < 0 || sortType > 2)
			throw new VWException("vw.api.InvalidSortType", "The sort type {0} is not valid.", sortType);
		List<JSONObject> domains = Region.list(Region.data(), "domains");
		if (domainDn != null)
		{
			JSONObject domain = Region.find(domains, "dn", domainDn);
			if (domain == null)
				throw new VWObjectNotFoundException("vw.api.SecurityDomainNotFound", "The security domain {0} does not exist.", domainDn);
			domains = Collections.singletonList(domain);
		}
		final String attribute = (searchType & 0x10) != 0 ? "displayName" : "name";
		String p = pattern == null ? "" : pattern.toLowerCase(Locale.ROOT);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject domain : domains)
		{
			for (JSONObject entry : Region.list(domain, section))
			{
				String value = value(entry, attribute).toLowerCase(Locale.ROOT);
				if (p.length() == 0 || (match == 1 ? value.startsWith(p) : match == 2 ? value.contains(p) : value.equals(p)))
					found.add(entry);
			}
		}
		if (sortType != 0)
		{
			Comparator<JSONObject> order = Comparator.comparing(e -> value(e, attribute), String.CASE_INSENSITIVE_ORDER);
			found.sort(sortType == 1 ? order : order.reversed());
		}
		for (JSONObject entry : found)
		{
			if (maxReturned > 0 && m_participants.size() >= maxReturned)
				break;
			m_participants.add(new VWParticipant(Region.str(entry, "name")));
		}
	}

	/** The entry's attribute; a missing display name is the name, as VWParticipant shows it. */
	private static String value(JSONObject entry, String attribute)
	{
		String value = Region.str(entry, attribute);
		return value == null ? Region.str(entry, "name") : value;
	}

	public boolean hasNext()
	{
		return m_next < m_participants.size();
	}

	public Object next()
	{
		return m_participants.get(m_next++);
	}
}

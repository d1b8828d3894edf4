// Part of the stand-in engine: the filter of a queue query, a condition over the queue's fields such
// as "(ClaimAmount > 100 OR F_Subject = 'A') AND (F_Locked = 0)" or "F_WobNum IN (:a0, :a1)",
// parsed and evaluated against the field values of a work item (Region.fieldValue).
package filenet.vw.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import filenet.vw.base.DateHelper;

import org.apache.commons.json.JSONObject;

/**
 * The filter grammar (keywords in any case):
 * <pre>
 * or         := and { OR and }
 * and        := not { AND not }
 * not        := NOT not | '(' or ')' | comparison
 * comparison := operand ( op operand | [NOT] IN '(' operand { ',' operand } ')' | [NOT] LIKE operand )
 * op         := = | &lt;&gt; | != | &lt; | &lt;= | &gt; | &gt;=
 * operand    := field | 'text' (a quote doubled) | [-]number | x'hex' | 0xhex | :name
 * </pre>
 * A :name takes the next substitution value, in the order the names stand. A time compares as epoch
 * seconds (with a number, or with a text that is a UTC time), a boolean as 1 or 0, a hex literal or a
 * work object number as text ignoring case; LIKE takes % and _ as wildcards. A comparison with a
 * missing value is false. A field must be one of the queue's fields or a system field (F_...).
 */
final class QueueFilter
{
	private static final String[] SYMBOLS = { "<>", "!=", "<=", ">=", "<", ">", "=", "(", ")", ",", "-" };
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");
	private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "NOT", "IN", "LIKE");

	private final String m_filter;
	private final List<String> m_tokens;
	private final Object[] m_values;
	private final JSONObject m_queue;
	private final JSONObject m_item;
	private int m_pos = 0;
	private int m_nextValue = 0;

	private QueueFilter(String filter, Object[] substitutionVars, JSONObject queue, JSONObject item)
	{
		m_filter = filter;
		m_tokens = tokens(filter);
		m_values = substitutionVars == null ? new Object[0] : substitutionVars;
		m_queue = queue;
		m_item = item;
	}

	/** Whether the work item of the queue meets the filter. */
	static boolean matches(String filter, Object[] substitutionVars, JSONObject queue, JSONObject item)
	{
		QueueFilter f = new QueueFilter(filter, substitutionVars, queue, item);
		boolean result = f.or();
		if (f.m_pos < f.m_tokens.size())
			throw f.invalid();
		return result;
	}

	private List<String> tokens(String filter)
	{
		List<String> tokens = new ArrayList<String>();
		int n = filter.length();
		int i = 0;
		while (i < n)
		{
			char c = filter.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '\'' || ((c == 'x' || c == 'X') && i + 1 < n && filter.charAt(i + 1) == '\''))
			{
				i = filter.indexOf('\'', start) + 1;
				while (true)
				{
					int end = filter.indexOf('\'', i);
					if (end < 0)
						throw new VWException("vw.api.QueryFilterInvalid", "The query filter {0} has an unterminated text.", filter);
					i = end + 1;
					if (i < n && filter.charAt(i) == '\'')
						i++;
					else
						break;
				}
			}
			else if (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '.')
			{
				i++;
				while (i < n && (Character.isLetterOrDigit(filter.charAt(i)) || filter.charAt(i) == '_' || filter.charAt(i) == '.'))
					i++;
			}
			else
			{
				for (String s : SYMBOLS)
				{
					if (filter.startsWith(s, i))
					{
						i += s.length();
						break;
					}
				}
				if (i == start)
					throw new VWException("vw.api.QueryFilterInvalid", "The query filter {0} is not valid near {1}.", filter, filter.substring(start));
			}
			tokens.add(filter.substring(start, i));
		}
		return tokens;
	}

	private VWException invalid()
	{
		String near = m_pos < m_tokens.size() ? m_tokens.get(m_pos) : "its end";
		return new VWException("vw.api.QueryFilterInvalid", "The query filter {0} is not valid near {1}.", m_filter, near);
	}

	private String peek()
	{
		return m_pos < m_tokens.size() ? m_tokens.get(m_pos) : "";
	}

	private boolean accept(String token)
	{
		if (!peek().equalsIgnoreCase(token))
			return false;
		m_pos++;
		return true;
	}

	private String next()
	{
		if (m_pos >= m_tokens.size())
			throw invalid();
		return m_tokens.get(m_pos++);
	}

	private void expect(String token)
	{
		if (!accept(token))
			throw invalid();
	}

	// every part is evaluated (no short cut), so that the whole filter is read and checked

	private boolean or()
	{
		boolean result = and();
		while (accept("OR"))
			result = and() | result;
		return result;
	}

	private boolean and()
	{
		boolean result = not();
		while (accept("AND"))
			result = not() & result;
		return result;
	}

	private boolean not()
	{
		if (accept("NOT"))
			return !not();
		if (accept("("))
		{
			boolean result = or();
			expect(")");
			return result;
		}
		return comparison();
	}

	private boolean comparison()
	{
		Object left = operand();
		boolean negate = accept("NOT");
		if (accept("IN"))
		{
			expect("(");
			boolean found = false;
			do
			{
				Integer c = compare(left, operand());
				found |= c != null && c == 0;
			}
			while (accept(","));
			expect(")");
			return left != null && found != negate;
		}
		if (accept("LIKE"))
		{
			Object pattern = operand();
			if (left == null || pattern == null)
				return false;
			StringBuilder regex = new StringBuilder();
			for (String part : pattern.toString().split("(?<=[%_])|(?=[%_])"))
				regex.append("%".equals(part) ? ".*" : "_".equals(part) ? "." : Pattern.quote(part));
			return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(left.toString()).matches() != negate;
		}
		String op = peek();
		if (negate || !OPERATORS.contains(op))
			throw invalid();
		m_pos++;
		Integer c = compare(left, operand());
		if (c == null)
			return false;
		switch (op)
		{
			case "=": return c == 0;
			case "<": return c < 0;
			case "<=": return c <= 0;
			case ">": return c > 0;
			case ">=": return c >= 0;
			default: return c != 0;
		}
	}

	private Object operand()
	{
		String t = next();
		char c = t.charAt(0);
		if (c == '\'')
			return unquote(t);
		if (t.length() > 1 && t.charAt(1) == '\'')
			return new VWWorkObjectNumber(unquote(t.substring(1)));
		if (t.length() > 2 && c == '0' && (t.charAt(1) == 'x' || t.charAt(1) == 'X'))
			return new VWWorkObjectNumber(t.substring(2));
		if (c == '-')
			return -number(next());
		if (Character.isDigit(c) || c == '.')
			return number(t);
		if (c == ':')
		{
			if (m_nextValue >= m_values.length)
				throw new VWException("vw.api.QueryFilterInvalid", "The query filter {0} has no substitution value for {1}.", m_filter, t);
			return value(m_values[m_nextValue++]);
		}
		if (!(Character.isLetter(c) || c == '_') || KEYWORDS.contains(t.toUpperCase()))
		{
			m_pos--;
			throw invalid();
		}
		return value(Region.fieldValue(m_item, field(t)));
	}

	private double number(String t)
	{
		try
		{
			return Double.parseDouble(t);
		}
		catch (NumberFormatException e)
		{
			m_pos--;
			throw invalid();
		}
	}

	private static String unquote(String t)
	{
		return t.substring(1, t.length() - 1).replace("''", "'");
	}

	/** The queue field of the name (as the queue names it), or a system field. */
	private String field(String name)
	{
		Object fields = Region.get(m_queue, "fields");
		if (fields instanceof List)
		{
			for (Object f : (List<?>) fields)
				if (name.equalsIgnoreCase(f.toString()))
					return f.toString();
		}
		if (name.startsWith("F_"))
			return name;
		throw new VWException("vw.api.QueryFieldNotExposed", "The field {0} of the query filter is not a field of the queue {1}.", name, Region.str(m_queue, "name"));
	}

	/** A value as the filter compares it: a time as epoch seconds, a boolean as 1 or 0. */
	private static Object value(Object v)
	{
		if (v instanceof Date)
			return ((Date) v).getTime() / 1000;
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		return v;
	}

	/** The order of two values; null if either is missing. */
	private static Integer compare(Object a, Object b)
	{
		if (a == null || b == null)
			return null;
		if (a instanceof VWWorkObjectNumber || b instanceof VWWorkObjectNumber)
			return a.toString().compareToIgnoreCase(b.toString());
		if (a instanceof Number || b instanceof Number)
		{
			Double x = numeric(a);
			Double y = numeric(b);
			if (x != null && y != null)
				return Double.compare(x, y);
		}
		return a.toString().compareTo(b.toString());
	}

	/** A value as a number: a text that is a number or a UTC time (epoch seconds); else null. */
	private static Double numeric(Object v)
	{
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try
		{
			return Double.valueOf(v.toString());
		}
		catch (NumberFormatException e)
		{
			try
			{
				return (double) (DateHelper.convertUTCStringToDate(v.toString()).getTime() / 1000);
			}
			catch (ParseException notATime)
			{
				return null;
			}
		}
	}
}

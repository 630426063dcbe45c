/* Stand-in for the metadata server's XMLSelect filter: parses the search="..." expressions the callers build, e.g.
   Type[@Attr = 'x' or @Attr2 CONTAINS 'y'][Assoc/Type[@Attr EQ 'z']], *[@Id='...'] or @Name = '...', and tests
   stored objects against them. Operators: = EQ != NE CONTAINS LIKE; AND OR NOT; parentheses; association paths. */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MdSelect
{
    private static final Pattern SEARCH = Pattern.compile("<XMLSELECT\\b[^>]*?\\bsearch\\s*=\\s*\"([^\"]*)\"",
        Pattern.CASE_INSENSITIVE);

    /** A node: kind 'S' step (m_name type or *, m_kids predicates), '|' or, '&' and, '!' not, 'C' comparison
        (m_name attribute, m_op, m_value), 'P' path (m_name association, m_kids steps then further paths). */
    private final char m_kind;
    private String m_name;
    private String m_op;
    private String m_value;
    private final List<MdSelect> m_kids = new ArrayList<MdSelect>();

    private MdSelect(char kind)
    {
        m_kind = kind;
    }

    /** The search="..." of an options string (XML entities decoded), or null. */
    static String searchOf(String options)
    {
        if (options == null)
        {
            return null;
        }
        Matcher m = SEARCH.matcher(options);
        if (!m.find())
        {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&apos;", "'").replace("&amp;", "&");
    }

    static MdSelect parse(String search) throws MdException
    {
        if (search == null || search.trim().length() == 0)
        {
            return null;
        }
        Parser p = new Parser(search);
        MdSelect s;
        if (p.peek().equals("@") || p.peek().equals("("))
        {
            s = new MdSelect('S');
            s.m_name = "*";
            s.m_kids.add(p.or());
        }
        else
        {
            s = p.step();
        }
        if (p.m_pos < p.m_tokens.size())
        {
            throw new MdException("XMLSelect: unexpected '" + p.peek() + "' in " + search);
        }
        return s;
    }

    boolean matches(MdServer server, MdServer.SObj o, boolean matchCase)
    {
        switch (m_kind)
        {
        case 'S':
            if (!MdServer.isA(o.m_type, m_name))
            {
                return false;
            }
            for (MdSelect pred : m_kids)
            {
                if (!pred.matches(server, o, matchCase))
                {
                    return false;
                }
            }
            return true;
        case '|':
            return m_kids.get(0).matches(server, o, matchCase) || m_kids.get(1).matches(server, o, matchCase);
        case '&':
            return m_kids.get(0).matches(server, o, matchCase) && m_kids.get(1).matches(server, o, matchCase);
        case '!':
            return !m_kids.get(0).matches(server, o, matchCase);
        case 'C':
            return compare(o, matchCase);
        default:
            for (String id : o.list(m_name))
            {
                MdServer.SObj target = server.get(id);
                if (target != null && m_kids.get(0).matches(server, target, matchCase)
                    && (m_kids.size() == 1 || m_kids.get(1).matches(server, target, matchCase)))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean compare(MdServer.SObj o, boolean matchCase)
    {
        String actual = o.attr(m_name);
        String wanted = m_value;
        if (m_name.equalsIgnoreCase("Id"))
        {
            actual = wanted.indexOf('.') > 0 ? o.m_id : o.m_id.substring(o.m_id.indexOf('.') + 1);
        }
        if (!matchCase)
        {
            actual = actual.toUpperCase(Locale.ROOT);
            wanted = wanted.toUpperCase(Locale.ROOT);
        }
        if (m_op.equals("CONTAINS"))
        {
            return actual.contains(wanted);
        }
        if (m_op.equals("LIKE"))
        {
            return actual.matches(Pattern.quote(wanted).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
        }
        return actual.equals(wanted) == m_op.equals("=");
    }

    /** Tokens: brackets, parentheses, /, @, *, operators, quoted literals and words. */
    private static final class Parser
    {
        final List<String> m_tokens = new ArrayList<String>();
        int m_pos;

        Parser(String s) throws MdException
        {
            int i = 0;
            while (i < s.length())
            {
                char c = s.charAt(i);
                if (Character.isWhitespace(c))
                {
                    i++;
                }
                else if (c == '\'' || c == '"')
                {
                    int end = s.indexOf(c, i + 1);
                    if (end < 0)
                    {
                        throw new MdException("XMLSelect: unterminated literal in " + s);
                    }
                    m_tokens.add("'" + s.substring(i + 1, end));
                    i = end + 1;
                }
                else if (s.startsWith("!=", i) || s.startsWith("<>", i))
                {
                    m_tokens.add("!=");
                    i += 2;
                }
                else if ("[]()/@*=".indexOf(c) >= 0)
                {
                    m_tokens.add(String.valueOf(c));
                    i++;
                }
                else
                {
                    int start = i;
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_:.-$".indexOf(s.charAt(i)) >= 0))
                    {
                        i++;
                    }
                    if (start == i)
                    {
                        throw new MdException("XMLSelect: unexpected '" + c + "' in " + s);
                    }
                    m_tokens.add(s.substring(start, i));
                }
            }
        }

        String peek()
        {
            return m_pos < m_tokens.size() ? m_tokens.get(m_pos) : "";
        }

        String next() throws MdException
        {
            if (m_pos >= m_tokens.size())
            {
                throw new MdException("XMLSelect: incomplete search");
            }
            return m_tokens.get(m_pos++);
        }

        void expect(String t) throws MdException
        {
            if (!next().equals(t))
            {
                throw new MdException("XMLSelect: '" + t + "' expected");
            }
        }

        boolean word(String w)
        {
            if (peek().equalsIgnoreCase(w))
            {
                m_pos++;
                return true;
            }
            return false;
        }

        MdSelect step() throws MdException
        {
            MdSelect s = new MdSelect('S');
            s.m_name = next();
            while (peek().equals("["))
            {
                next();
                s.m_kids.add(or());
                expect("]");
            }
            return s;
        }

        MdSelect or() throws MdException
        {
            MdSelect left = and();
            while (word("OR"))
            {
                left = pair('|', left, and());
            }
            return left;
        }

        MdSelect and() throws MdException
        {
            MdSelect left = unary();
            while (word("AND"))
            {
                left = pair('&', left, unary());
            }
            return left;
        }

        MdSelect unary() throws MdException
        {
            if (peek().equals("("))
            {
                next();
                MdSelect e = or();
                expect(")");
                return e;
            }
            if (word("NOT"))
            {
                MdSelect n = new MdSelect('!');
                n.m_kids.add(unary());
                return n;
            }
            if (peek().equals("@"))
            {
                next();
                MdSelect c = new MdSelect('C');
                c.m_name = next();
                String op = next().toUpperCase(Locale.ROOT);
                c.m_op = op.equals("EQ") ? "=" : op.equals("NE") ? "!=" : op;
                if (!c.m_op.equals("=") && !c.m_op.equals("!=") && !c.m_op.equals("CONTAINS") && !c.m_op.equals("LIKE"))
                {
                    throw new MdException("XMLSelect: unknown operator " + op);
                }
                String v = next();
                c.m_value = v.startsWith("'") ? v.substring(1) : v;
                return c;
            }
            MdSelect path = new MdSelect('P');
            path.m_name = next();
            expect("/");
            path.m_kids.add(step());
            if (peek().equals("/"))
            {
                next();
                path.m_kids.add(unary());
            }
            return path;
        }

        private static MdSelect pair(char kind, MdSelect a, MdSelect b)
        {
            MdSelect n = new MdSelect(kind);
            n.m_kids.add(a);
            n.m_kids.add(b);
            return n;
        }
    }
}

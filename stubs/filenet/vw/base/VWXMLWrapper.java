// Stand-in for the engine's filenet.vw.base.VWXMLWrapper: child element and attribute look-ups on a DOM node.
package filenet.vw.base;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Matches only direct element children, by local name or else node name; no match gives null.
 */
public class VWXMLWrapper
{
	public static Node getNodeNamed(Node parent, String name)
	{
		Node[] nodes = getNodesNamed(parent, name);
		return nodes == null ? null : nodes[0];
	}

	public static Node[] getNodesNamed(Node parent, String name)
	{
		List<Node> found = new ArrayList<Node>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
				found.add(n);
		}
		return found.isEmpty() ? null : found.toArray(new Node[0]);
	}

	public static String getNodeAttribute(Node node, String attributeName)
	{
		if (!(node instanceof Element) || !((Element) node).hasAttribute(attributeName))
			return null;
		return ((Element) node).getAttribute(attributeName);
	}
}

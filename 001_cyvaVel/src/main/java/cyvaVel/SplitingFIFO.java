/*
 * Finds software channels whose write path and read path use different chbuf buffers in the
 * architecture, and splits each such channel in the process network with a forwarder process
 * between the two halves. CheckMapping walks every binding in the mapping document and resolves
 * the write and read path names to their buffers through the architecture document. On a mismatch
 * it calls ChangeProcessNet, which edits the process DOM in place. Each step's progress is printed
 * to standard output.
 */
package cyvaVel;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import xmlParsing.XmlModelParser;

public class SplitingFIFO {
	public static void CheckMapping(XmlModelParser xmlPArch,XmlModelParser xmlPMap,XmlModelParser xmlProc)
	{
		Document docMap=xmlPMap.getDom();
		NodeList bindList=docMap.getElementsByTagName("binding"),archList;
		Element el1,el2,tmpe,wrE,rdE;
		String swChName,wpName,rpName,WrPmemName,RdPmemName;
		for(int i=0;i<bindList.getLength();i++)
		{
			NodeList bindChildList=bindList.item(i).getChildNodes();
			for (int k = 0; k < bindChildList.getLength(); k++) 
			{
				if (bindChildList.item(k).getNodeName().equals("sw_channel")) 
				{
					// The write and read path elements are taken two and four nodes after
					// sw_channel, which matches a layout where each element is followed by one
					// whitespace text node.
					tmpe = (Element)bindChildList.item(k);
					swChName = tmpe.getAttribute("name");
					System.out.println("\nSW_channel"+i+"="+swChName);
					wrE=(Element) bindChildList.item(k + 2);
					wpName=wrE.getAttribute("name");
					rdE=(Element) bindChildList.item(k + 4);
					rpName=rdE.getAttribute("name");
					System.out.println("\nWritepath"+i+"="+wpName);
					System.out.println("\nReadpath"+i+"="+rpName);
					// Only direct children of the architecture root are searched, so a writepath
					// or readpath nested deeper is not found. The buffer names are reset for each
					// channel so an earlier channel's result is not reused.
					archList=xmlPArch.getDom().getDocumentElement().getChildNodes();
					WrPmemName=null;
					RdPmemName=null;
					for(int j=0;j<archList.getLength();j++)
					{
						el1=null;
						if(archList.item(j).getNodeName().equals("writepath"))
						{
							el1 = (Element) archList.item(j);
							if (el1.getAttribute("name").equals(wpName)) 
							{
								NodeList archChildList = archList.item(j).getChildNodes();
								el2 = ScanToInterModel.getElementHasNodeName(archChildList,"chbuf");
								WrPmemName = el2.getAttribute("name");
							}
						}
						else if(archList.item(j).getNodeName().equals("readpath"))
						{
							el1= (Element)archList.item(j);
							if (el1.getAttribute("name").equals(rpName)) 
							{
								NodeList archChildList = archList.item(j).getChildNodes();
								el2 = ScanToInterModel.getElementHasNodeName(archChildList,"chbuf");
								RdPmemName = el2.getAttribute("name");
							}
						}
					}
					// A channel whose two paths end in the same buffer is left as it is; only
					// differing buffers cause the split.
					if(!WrPmemName.equals(RdPmemName))
					{
						ChangeProcessNet(xmlProc,swChName);
						ChangeMapping(xmlPMap);
					}
				}
			}
		}

		
	}
	private static void ChangeMapping(XmlModelParser xmlPMap)
	{
		return;
	}
	private static void ChangeProcessNet(XmlModelParser xmlProc,String swChName)
	{
		Document doc = xmlProc.getDom();
		DocumentFragment documentFragment=null;
	
		Node rootNode=doc.getDocumentElement();
		Element nprocess=null;
		try{
			// The forwarder gets input port 1, output port 2 and a bip source, and its name is
			// built from the channel name so each split channel has its own.
			nprocess = doc.createElement("process");
			nprocess.setAttribute("name", "forwarder"+swChName);
			
			
			 Element np1 = doc.createElement("port");
			 np1.setAttribute("type", "input");
			 np1.setAttribute("name", "1");
			 Element np2 = doc.createElement("port");
			 np2.setAttribute("type", "output");
			 np2.setAttribute("name", "2");
			 Element np3 = doc.createElement("source");
			 np3.setAttribute("type", "bip");
			 np3.setAttribute("location", "biblio.bip");

			 nprocess.appendChild(np1);
			 nprocess.appendChild(np2);
			 nprocess.appendChild(np3);
			 
			 documentFragment=doc.createDocumentFragment();
			 documentFragment.appendChild(nprocess);
			 // Through the fragment, the new process becomes a child of the root, placed before
			 // the root's second child node.
			 rootNode.insertBefore(documentFragment, rootNode.getFirstChild().getNextSibling());
		}
		catch(DOMException domException){
		System.out.println(domException.toString());
		}
		NodeList nl,cnl;
		Element tmp,origin,target;
		System.out.println("\ndoc.getElementsByTagName(\"process\");\n-----------------------");
		    nl = doc.getElementsByTagName("process");
		    for(int i=0;i<nl.getLength();i++)
		    {
		    	tmp=(Element) nl.item(i);
		    	System.out.println(tmp.getAttribute("name"));
		    }
			Element oldsw_channel = null;
			nl = doc.getElementsByTagName("sw_channel");
		      int i=0;
		      // Process-net channels are named without the fifo prefix used in the mapping, so the
		      // prefix is added before comparing; after the break, i still indexes the match.
		      for(i=0;i<nl.getLength();i++)
		      {
		    	  tmp=(Element) nl.item(i);
		    	  String s=new String("fifo"+tmp.getAttribute("name"));
		    	  if(s.equals(swChName))
		    	  {
		    		  oldsw_channel = tmp;
		    		  break;
		    	  }
		      }
		      // A deep copy suffixed a becomes the first half and the original, suffixed b, the
		      // second; the copy is inserted just before the original, which must be a direct
		      // child of the root.
		      Element nsw_channel_a=(Element) oldsw_channel.cloneNode(true);
		      nsw_channel_a.setAttribute("name", oldsw_channel.getAttribute("name")+"a");
		      oldsw_channel.setAttribute("name", oldsw_channel.getAttribute("name")+"b");	      
			 documentFragment=doc.createDocumentFragment();
			 documentFragment.appendChild(nsw_channel_a);
			 rootNode.insertBefore(documentFragment, nl.item(i));
		      
		      System.out.println("\ndoc.getElementsByTagName(\"sw_channel\");\n-----------------------");
		      nl=doc.getElementsByTagName("sw_channel");
		      for(i=0;i<nl.getLength();i++)
		      {
		    	  tmp=(Element) nl.item(i);
		    	  System.out.println(tmp.getAttribute("name"));
		      }
		      nl = doc.getElementsByTagName("connection");
		      // Origin and target are read as child nodes 1 and 3, the same one-whitespace-node
		      // layout as above. Names are compared against the old channel name, so connections
		      // reading from the channel move to b and those writing into it move to a, giving
		      // writer, a, forwarder, b, reader.
		      for(i=0;i<nl.getLength();i++)
		      {
		    	  System.out.println("Connection:"+i);
		    	  cnl = nl.item(i).getChildNodes();
		    	  origin = (Element) cnl.item(1);
		    	  target= (Element) cnl.item(3);
		    	  System.out.println("\nOut TARGET :"+ target.getAttribute("name"));
		    	  if (swChName.equals("fifo"+origin.getAttribute("name"))) 
		    	  {
		    		  System.out.println("\nINTO ORIGIN b:"+ origin.getAttribute("name"));
		    		  origin.setAttribute("name", oldsw_channel.getAttribute("name"));
		    		  System.out.println("\nINTO ORIGIN a:"+ origin.getAttribute("name"));

		    	  }

		    	  if (swChName.equals("fifo"+ target.getAttribute("name"))) 
		    	  {
		    		  System.out.println("\nINTO TARGET b:"+ target.getAttribute("name"));
		    		  target.setAttribute("name", nsw_channel_a.getAttribute("name"));
		    		  System.out.println("\nINTO TARGET a:"+ target.getAttribute("name"));

		    	  }
		      }
		      
		      System.out.println("\ndoc.getElementsByTagName(\"connection\");\n-----------------------");
		      nl=doc.getElementsByTagName("connection");
		      for(i=0;i<nl.getLength();i++)
		      {
		    	  tmp=(Element) nl.item(i);
		    	  System.out.println(tmp.getAttribute("name"));
		      }
			 
		      
			 // nconnA joins port 1 of the "a" channel to forwarder input port 1. nconnB joins
			 // forwarder output port 2 to port 0 of "b".
			 Element nconnA=doc.createElement("connection");
			 nconnA.setAttribute("name", "nconnA");
			 Element originA=doc.createElement("origin");
			 originA.setAttribute("name", nsw_channel_a.getAttribute("name"));
			 Element np1A = doc.createElement("port");
			 np1A.setAttribute("name", "1");
			 originA.appendChild(np1A);
			 Element targetA=doc.createElement("target");
			 targetA.setAttribute("name", "forwarder"+swChName);
			 Element np2A = doc.createElement("port");
			 np2A.setAttribute("name", "1");
			 targetA.appendChild(np2A);
			 nconnA.appendChild(originA);
			 nconnA.appendChild(targetA);
			 
			 
			 Element nconnB=doc.createElement("connection");
			 nconnB.setAttribute("name", "nconnB");
			 Element originB=doc.createElement("origin");
			 originB.setAttribute("name", "forwarder"+swChName);
			 Element np1B = doc.createElement("port");
			 np1B.setAttribute("name", "2");
			 originB.appendChild(np1B);
			 Element targetB=doc.createElement("target");
			 targetB.setAttribute("name", oldsw_channel.getAttribute("name"));
			 Element np2B = doc.createElement("port");
			 np2B.setAttribute("name", "0");
			 targetB.appendChild(np2B);
			 nconnB.appendChild(originB);
			 nconnB.appendChild(targetB);
			 
			 documentFragment=doc.createDocumentFragment();
			 documentFragment.appendChild(nconnA);
			 documentFragment.appendChild(nconnB);
			 // The loop above leaves i equal to the list length, so item(i) is null and
			 // insertBefore appends both connections at the end of the root.
			 rootNode.insertBefore(documentFragment, nl.item(i));
	}
}

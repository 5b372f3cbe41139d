/** Singly-linked list of component mailboxes. Each item is a fully-instantiated
* message; the list is never traversed in reverse.
*/
class jpgdbgMsgQ
{
    private jpgdbgMessage msg;
    private jpgdbgMsgQ next;

    jpgdbgMsgQ (jpgdbgMessage m, jpgdbgMsgQ n)
    {
        msg = m; 
        // Each new node is placed in front of n, so the list runs from newest to oldest.
        next = n;
    }

    jpgdbgMessage getMessage ()
    {
        return (msg);
    }

    jpgdbgMsgQ getNext ()
    {
        return (next);
    }
}

/*
 * Starts HTTP requests through the shared task controller and routes each result back to its
 * listener and to any observers. request wraps the subclass's onHttpRequest in a delegator,
 * submits it, and records an HttpTask keyed by the controller's sequence. When the worker
 * finishes, the delegator's onResponse reaches release, which removes that task, tags the response
 * with the caller's type and status, calls the listener, and then notifies observers. The tasks
 * list is shared by callers and worker threads and is read or changed only inside synchronized
 * methods.
 */
package com.bradalia.http810.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * HTTP 요청을 전달하기 위한 클래스
 */
public abstract class HttpSender extends Observable
{
    protected Context context = null;
    protected List<HttpTask> tasks = null;

    protected String bodyString = null;
    /**
     * Step stamped on responses sent to observers; it starts at -1 and is not changed here.
     */
    protected int step;

    public HttpSender(Context context)
    {
        this.context = context;
        this.step = -1;
        this.tasks = new ArrayList<HttpTask>();
    }

    public Context getContext()
    {
        return this.context;
    }

    private synchronized void put(HttpTask task)
    {
        this.tasks.add(task);
    }

    /**
     * Linear search by controller sequence. With remove set to true, the match is taken out, so a
     * second release of the same seq finds null.
     */
    private synchronized HttpTask get(int seq, boolean remove)
    {
        int size = this.tasks.size();
        for (int i = 0; i < size; i++)
        {
            HttpTask task = this.tasks.get(i);
            if (task.getSequence() == seq)
            {
                if (remove)
                {
                    this.tasks.remove(i);
                }
                return task;
            }
        }
        return null;
    }

    public synchronized void cancel()
    {
        for (HttpTask task : this.tasks)
        {
            cancel(task);
        }
    }

    public void cancel(int seq)
    {
        cancel(get(seq, false));
    }

    private synchronized void cancel(HttpTask task)
    {
        if ((task != null) && (task.getRequest() != null))
        {
            task.getRequest().getHttp().cancel();
        }
    }

    protected abstract String onHttpVerifiedHostAddress();

    protected abstract TYPEDEF.E_HTTP_ERROR onHttpRequest(Http_ http);

    protected void onHttpProgress(int seq, int step, int percent)
    {

    }

    protected void onHttpResponse(int seq, TYPEDEF.E_HTTP_ERROR status, HttpResponse response)
    {
        HttpSender.this.release(seq, status, response);
    }

    public synchronized int request(int sequence, INTERFACE.HttpListener listener)
    {
        // Stays -1 if no verified host is given, if the controller is at its limit, or if an
        // exception occurs.
        int seq = -1;
        try
        {
            HttpRequestDelegator delegator = new HttpRequestDelegator(getContext());

            List<String> hosts = new ArrayList<String>();
            String v = onHttpVerifiedHostAddress();
            if (v != null)
            {
                hosts.add(v);
                delegator.getHttp().setVerifiedHosts(hosts);
                // The sequence parameter is stored as the task's type, while the seq returned here
                // is the controller's own counter.
                seq = HttpTaskStorage.getInstance(HttpTaskStorage.class).getHttpTaskController().request(delegator);
                if (seq != -1)
                {
                    delegator.getHttp().getParam().setListener(seq, listener);
                    this.put(new HttpTask(sequence, seq, delegator, listener));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return seq;
    }

    public synchronized void release(int seq, TYPEDEF.E_HTTP_ERROR status, HttpResponse response)
    {
        try
        {
            HttpTask task = this.get(seq, true);
            if (task != null)
            {
                response.setInvokeType(task.getType());
                response.setHttpReason(status);
                if (task.getListener() != null)
                {
                    task.getListener().onResponse(seq, status, response);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Observers are notified even when no task matched seq. setChanged is needed first, or
            // Observable sends nothing.
            if (this.countObservers() > 0)
            {
                if (response != null)
                {
                    response.setStep(this.step);
                }
                setChanged();
                notifyObservers(response);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adapter that lets the controller run this sender: it builds its Http_ from the sender's
     * context and forwards the request and response hooks to onHttpRequest and onHttpResponse.
     */
    private class HttpRequestDelegator extends HttpRequest
    {
        public HttpRequestDelegator(Context ctx)
        {
            super(HttpSender.this.getContext());
        }

        @Override
        public TYPEDEF.E_HTTP_ERROR onRequest() throws Exception
        {
            return HttpSender.this.onHttpRequest(getHttp());
        }

        @Override
        public void onResponse(int seq, TYPEDEF.E_HTTP_ERROR status, HttpResponse response)
        {
            HttpSender.this.onHttpResponse(seq, status, response);
        }
    }
}

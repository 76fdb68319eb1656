package org.exoplatform.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stand-in for the portal's own filter type, which its filter chain calls for every request.
 */
public interface Filter
{
   void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException;
}

<HTML><HEAD><TITLE><%applicationName%> <%applicationVersion%></TITLE></HEAD>
<FRAMESET cols="240,*">
<FRAME name="menu" src="BralaLio.handler.Menu.class?<%sid%>">
<FRAME name="main" src="welcome.html">
</FRAMESET></HTML>

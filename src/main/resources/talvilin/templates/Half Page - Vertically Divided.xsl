<?xml version="1.0" encoding="UTF-8"?>
<!-- Merchant copy beside the customer copy. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Full%20Page.xsl"/>
  <xsl:output method="html"/>

  <xsl:template match="/">
    <html><body>
      <table width="100%"><tr>
        <td width="50%" valign="top"><xsl:call-template name="receipt"><xsl:with-param name="copy">** MERCHANT COPY **</xsl:with-param></xsl:call-template></td>
        <td width="50%" valign="top"><xsl:call-template name="receipt"><xsl:with-param name="copy">** CUSTOMER COPY **</xsl:with-param></xsl:call-template></td>
      </tr></table>
    </body></html>
  </xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- Merchant copy above the customer copy. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Full%20Page.xsl"/>
  <xsl:output method="html"/>

  <xsl:template match="/">
    <html><body>
      <xsl:call-template name="receipt"><xsl:with-param name="copy">** MERCHANT COPY **</xsl:with-param></xsl:call-template>
      <hr/>
      <xsl:call-template name="receipt"><xsl:with-param name="copy">** CUSTOMER COPY **</xsl:with-param></xsl:call-template>
    </body></html>
  </xsl:template>
</xsl:stylesheet>

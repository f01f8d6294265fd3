<?xml version="1.0" encoding="UTF-8"?>
<!-- Full page receipt; the half-page templates import its "receipt" template. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/">
    <html><body>
      <xsl:call-template name="receipt"/>
    </body></html>
  </xsl:template>

  <xsl:template name="receipt">
    <xsl:param name="copy"/>
    <xsl:variable name="company" select="/invoice/companyInfo"/>
    <xsl:variable name="info" select="/invoice/transaction/info"/>
    <xsl:variable name="results" select="/invoice/transaction/results"/>
    <table width="100%">
      <tr><td align="center">
        <xsl:if test="$company/logo != ''"><img src="{$company/logo}"/><br/></xsl:if>
        <b><xsl:value-of select="$company/companyName"/></b><br/>
        <xsl:for-each select="$company/address">
          <xsl:value-of select="address1"/><br/>
          <xsl:if test="address2"><xsl:value-of select="address2"/><br/></xsl:if>
          <xsl:value-of select="city"/>, <xsl:value-of select="state"/>&#160;<xsl:value-of select="zip"/><br/>
        </xsl:for-each>
        <xsl:if test="$company/phone">Phone: <xsl:value-of select="$company/phone"/><br/></xsl:if>
        <xsl:if test="$company/fax">Fax: <xsl:value-of select="$company/fax"/><br/></xsl:if>
        <xsl:if test="$company/email"><xsl:value-of select="$company/email"/><br/></xsl:if>
        <xsl:if test="$company/website"><xsl:value-of select="$company/website"/><br/></xsl:if>
      </td></tr>
      <tr><td align="center"><b><xsl:value-of select="$info/type"/> - <xsl:value-of select="$results/result"/></b></td></tr>
    </table>
    <table width="100%">
      <tr><td>Date:</td><td><xsl:value-of select="$info/date"/></td></tr>
      <tr><td>Name:</td><td><xsl:value-of select="$info/name"/></td></tr>
      <tr><td>Card:</td><td><xsl:value-of select="$info/cardType"/>&#160;<xsl:value-of select="$info/cardNo"/></td></tr>
      <tr><td>Invoice:</td><td><xsl:value-of select="$info/invoice"/></td></tr>
      <tr><td>Auth Code:</td><td><xsl:value-of select="$results/authCode"/></td></tr>
      <tr><td>Reference Number:</td><td><xsl:value-of select="$results/refrenceNumber"/></td></tr>
      <tr><td>AVS Result:</td><td><xsl:value-of select="$results/avsResults"/></td></tr>
      <tr><td>CVV2 Result:</td><td><xsl:value-of select="$results/cvv2Results"/></td></tr>
      <xsl:if test="$info/tax"><tr><td>Tax:</td><td><xsl:value-of select="$info/tax"/></td></tr></xsl:if>
      <xsl:if test="$info/tip"><tr><td>Tip:</td><td><xsl:value-of select="$info/tip"/></td></tr></xsl:if>
      <tr><td><b>Amount:</b></td><td><b><xsl:value-of select="$info/amount"/></b></td></tr>
    </table>
    <p>Signature: ______________________________</p>
    <xsl:if test="$copy != ''"><p align="center"><xsl:value-of select="$copy"/></p></xsl:if>
  </xsl:template>
</xsl:stylesheet>

/*
 * Holds one product record, converts it to and from a compact XML element named by cXML, and
 * builds a one-line text summary. Integer fields use -1 and decimal fields zero to mean "not set",
 * and toXML leaves most such fields out. fromXML overwrites most fields only when their tag holds
 * a value, so a field left out of the XML keeps its default when the instance is fresh. Equality
 * and hashing rest on codigo alone. Escaping, value truncation and tag lookup are left to the XML
 * and Biblioteca helpers.
 */
package com.zalbetec.produto.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class Produto extends ORObject {
	/**
	 * Outer element name wrapped around every element that toXML writes.
	 */
	public static final String cXML = "prd";
	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 marks an unset code: toXML writes nothing at all while codigo is -1, and equals and
	 * hashCode compare only this field.
	 */
	private int codigo = -1;
	private String descricao = "";
	private String unidade = "";
	/**
	 * -1 here and in the other int fields means not set, and toXML drops the matching tag;
	 * qtdMultiploVenda is the exception and is always written.
	 */
	private int quantidade = -1;
	private int qtdEmbalagem = -1;
	private int qtdEmbUnit = -1;
	private int qtdFalta = -1;
	/**
	 * Zero means not set for the decimal fields whose tags toXML makes optional; comissao and
	 * qtdMinimaVenda are written even when zero.
	 */
	private BigDecimal valor = new BigDecimal(0);
	private BigDecimal valorMinimo = new BigDecimal(0);
	private BigDecimal valorMinimoPermitido = new BigDecimal(0);
	private BigDecimal valorMinimoPrePedido = new BigDecimal(0);
	private BigDecimal comissao = new BigDecimal(0);
	private int codigoGrupo = -1;
	private int codigoSubgrupo = -1;
	private int codigoSetor = -1;
	private int codigoFabricante = -1;
	private int diasUltimaEntrada = -1;
	/**
	 * Boolean.FALSE is unboxed to false; both flags are always written, as bpg and ptb.
	 */
	private boolean bloquearPerdeGanha = Boolean.FALSE;
	private boolean precoTabelado = Boolean.FALSE;
	private BigDecimal qtdMinimaVenda = new BigDecimal(0);
	private int qtdMultiploVenda = -1;
	private String codigoBarra = "";
	private String url = "";
	private BigDecimal pesoLiquido = BigDecimal.ZERO;
	private BigDecimal pesoBruto = BigDecimal.ZERO;
	/**
	 * The image fields are not part of the XML form; only img1 is used, and toString adds an @
	 * marker when it equals 1.
	 */
	private int img1 = 0;
	private int img2 = 0;
	private int img3 = 0;
	/**
	 * Used only in toString and as the mdl tag; toString shows it only for the two manufacturer
	 * codes compared there.
	 */
	private String posMdlz = "";
	private BigDecimal valorMinimoEquipe = new BigDecimal(0);

	public int getCodigo() { return codigo; }
	public void setCodigo(int codigo) { this.codigo = codigo; }

	public String getDescricao() { return descricao; }
	public void setDescricao(String descricao) { this.descricao = descricao; }

	public String getUnidade() { return unidade; }
	public void setUnidade(String unidade) { this.unidade = unidade; }
	 
	public int getQuantidade() { return quantidade; }
	public void setQuantidade(int quantidade) { this.quantidade = quantidade; }

	public int getQtdEmbalagem() { return qtdEmbalagem; }
	public void setQtdEmbalagem(int qtdEmbalagem) { this.qtdEmbalagem = qtdEmbalagem; }

	public int getQtdEmbUnit() { return qtdEmbUnit; }
	public void setQtdEmbUnit(int qtdEmbUnit) { this.qtdEmbUnit = qtdEmbUnit; }
	
	public int getQtdFalta() { return qtdFalta; }
	public void setQtdFalta(int qtdFalta) { this.qtdFalta = qtdFalta; }
	 
	public BigDecimal getValor() { return valor; }
	public void setValor(BigDecimal valor) { this.valor = valor; }
	
	public BigDecimal getValorMinimo() { return valorMinimo; }
	public void setValorMinimo(BigDecimal valorMinimo) { this.valorMinimo = valorMinimo; }

	public BigDecimal getValorMinimoPermitido() { return valorMinimoPermitido; }
	public void setValorMinimoPermitido(BigDecimal valorMinimoPermitido) { this.valorMinimoPermitido = valorMinimoPermitido; }

	public BigDecimal getValorMinimoPrePedido() { return valorMinimoPrePedido; }
	public void setValorMinimoPrePedido(BigDecimal valorMinimoPrePedido) { this.valorMinimoPrePedido = valorMinimoPrePedido; }

	public BigDecimal getComissao() { return comissao; }
	public void setComissao(BigDecimal comissao) { this.comissao = comissao; }

	public int getCodigoGrupo() { return codigoGrupo; }
	public void setCodigoGrupo(int codigoGrupo) { this.codigoGrupo = codigoGrupo; }
	
	public int getCodigoSubgrupo() { return codigoSubgrupo; }
	public void setCodigoSubgrupo(int codigoSubgrupo) { this.codigoSubgrupo = codigoSubgrupo; }
	
	public int getCodigoSetor() { return codigoSetor; }
	public void setCodigoSetor(int codigoSetor) { this.codigoSetor = codigoSetor; }

	public int getCodigoFabricante() { return codigoFabricante; }
	public void setCodigoFabricante(int codigoFabricante) { this.codigoFabricante = codigoFabricante; }

	public int getDiasUltimaEntrada() { return diasUltimaEntrada; }
	public void setDiasUltimaEntrada(int diasUltimaEntrada) { this.diasUltimaEntrada = diasUltimaEntrada; }

	public boolean isBloquearPerdeGanha() { return bloquearPerdeGanha; }
	public void setBloquearPerdeGanha(boolean bloquearPerdeGanha) { this.bloquearPerdeGanha = bloquearPerdeGanha; }
	
	public boolean isPrecoTabelado() { return precoTabelado; }
	public void setPrecoTabelado(boolean precoTabelado) { this.precoTabelado = precoTabelado; }
	
	public BigDecimal getQtdMinimaVenda() { return qtdMinimaVenda; }
	public void setQtdMinimaVenda(BigDecimal qtdMinimaVenda) { this.qtdMinimaVenda = qtdMinimaVenda; }
	
	public int getQtdMultiploVenda() { return qtdMultiploVenda; }
	public void setQtdMultiploVenda(int qtdMultiploVenda) { this.qtdMultiploVenda = qtdMultiploVenda; }

	public String getCodigoBarra() { return codigoBarra; }
	public void setCodigoBarra(String codigoBarra) { this.codigoBarra = codigoBarra; }

	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }
	
	public BigDecimal getPesoLiquido() { return pesoLiquido; }
	public void setPesoLiquido(BigDecimal pesoLiquido) { this.pesoLiquido = pesoLiquido; }
	
	public BigDecimal getPesoBruto() { return pesoBruto; }
	public void setPesoBruto(BigDecimal pesoBruto) { this.pesoBruto = pesoBruto; }

	public void setImg1(int img1) {	this.img1 = img1; }
	public int getImg1() {	return this.img1; }
	
	public void setImg2(int img2) {	this.img2 = img2; }
	public int getImg2() {	return this.img2; }
	
	public void setImg3(int img3) { this.img3 = img3; }
	public int getImg3() {	return this.img3; }

	public String getPosMdlz() { return this.posMdlz;  }
	public void setPosMdlz(String posMdlz) { this.posMdlz = posMdlz; }
	
	public BigDecimal getValorMinimoEquipe() { return valorMinimoEquipe; }
	public void setValorMinimoEquipe(BigDecimal valorMinimoEquipe) { this.valorMinimoEquipe = valorMinimoEquipe; }

	// Métodos sobrecarregados da Classe ORObject

	public String toString() {
		// Unidade is trimmed so that padding from the source does not appear before the bracket or
		// the colon.
		String lstUnidade = getUnidade().trim();
		String lstRetorno = getDescricao() + ", ";
		// The package count is shown only when it is above 1, so a single-unit package reads as
		// just the unit.
		if (getQtdEmbalagem() > 1) lstRetorno += getQtdEmbalagem() + " "; 
		lstRetorno += lstUnidade;
		if (this.qtdEmbUnit > 1) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			// The per-unit price is valorMinimo divided by qtdEmbUnit in double arithmetic; for
			// example, 10 over 4 gives 2.5 before truncCurrency and formatting. The guard above
			// also keeps the divisor from being zero.
			BigDecimal lValorUnidade = new BigDecimal(this.valorMinimo.doubleValue()/this.qtdEmbUnit);
			lstRetorno += "[" + this.qtdEmbUnit + "x"  + nf.format(Biblioteca.truncCurrency(lValorUnidade)) + "]";
		}
		lstRetorno += ": ";
		// The barcode goes in parentheses, and the quantity follows it with no separator, only
		// when the quantity is positive.
		if (!getCodigoBarra().equals("")) {
			lstRetorno += "("+ this.codigoBarra + ")";
		}		
		if (this.quantidade > 0) {
			lstRetorno += this.quantidade;
		}		
		// The price is appended only when valorMinimo is positive; getNumberInstance uses the
		// default locale, so the decimal separator depends on the JVM's locale.
		if (this.valorMinimo.doubleValue() > 0) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			lstRetorno += ", $" + nf.format(Biblioteca.truncCurrency(this.valorMinimo));
		}
		if (getImg1()==1) {
			lstRetorno += "@";
		}
		// The suffix appears only when posMdlz is non-empty and codigoFabricante equals one of the
		// two Constantes codes; any other manufacturer shows no suffix.
		if (this.posMdlz != null && !this.posMdlz.equals("")) {
			if (this.codigoFabricante==Constantes.CODIGO_FABRICANTE_MDLZ)
				lstRetorno += ", MDLZ[" + this.posMdlz + "]";
			if (this.codigoFabricante==Constantes.CODIGO_FABRICANTE_DPA)
				lstRetorno += ", DPA[" + this.posMdlz + "]";
		}
		
		return lstRetorno;
	}

	/**
	 * Returns an empty string while codigo is -1; otherwise it returns one element, with cod first
	 * and each optional tag written only when its field differs from the unset value.
	 */
	public String toXML() {
		String lstXML = "";
		if (this.getCodigo() != -1 ) {
			lstXML += "<" + cXML + ">";
			lstXML += "<cod>" + this.getCodigo() + "</cod>" ;
			// Free-text fields go through XML.normalizar here and come back through
			// XML.desnormalizar in fromXML.
			if (!this.descricao.equals("")) lstXML += "<des>" + XML.normalizar(this.getDescricao()) + "</des>" ;
			if (!this.unidade.equals("")) lstXML += "<und>" + XML.normalizar(this.getUnidade()) + "</und>" ;
			if (this.quantidade != -1) lstXML += "<qtd>" + this.getQuantidade() + "</qtd>" ;
			if (this.qtdEmbalagem != -1) lstXML += "<qeb>" + this.getQtdEmbalagem() + "</qeb>" ;
			if (this.qtdEmbUnit != -1) lstXML += "<qeu>" + this.getQtdEmbUnit() + "</qeu>" ;
			// BigDecimal.equals also compares scale, so a value such as 0.00 is not equal to new
			// BigDecimal(0) and its tag is still written.
			if (!this.valor.equals(new BigDecimal(0))) lstXML += "<val>" + Biblioteca.truncCurrency(this.getValor()) + "</val>" ;
			if (!this.valorMinimo.equals(new BigDecimal(0))) lstXML += "<vlm>" + Biblioteca.truncCurrency(this.getValorMinimo()) + "</vlm>" ;
			if (!this.valorMinimoPermitido.equals(new BigDecimal(0))) lstXML += "<vmp>" + Biblioteca.truncCurrency(this.getValorMinimoPermitido()) + "</vmp>" ;
			if (!this.valorMinimoPrePedido.equals(new BigDecimal(0))) lstXML += "<vpp>" + Biblioteca.truncCurrency(this.getValorMinimoPrePedido()) + "</vpp>" ;
			// Commission is written even when it is zero, unlike the price tags above.
			lstXML += "<com>" + Biblioteca.truncCurrency(this.getComissao()) + "</com>" ;
			if (this.codigoGrupo != -1) lstXML += "<cgr>" + this.getCodigoGrupo() + "</cgr>" ;
			if (this.codigoSubgrupo != -1) lstXML += "<csg>" + this.getCodigoSubgrupo() + "</csg>" ;
			if (this.codigoSetor != -1) lstXML += "<cst>" + this.getCodigoSetor() + "</cst>" ;
			if (this.codigoFabricante != -1) lstXML += "<cfb>" + this.getCodigoFabricante() + "</cfb>" ;
			if (this.diasUltimaEntrada != -1) lstXML += "<due>" + this.getDiasUltimaEntrada() + "</due>" ;
			lstXML += "<bpg>" + XML.normalizar(this.isBloquearPerdeGanha()) + "</bpg>" ;
			lstXML += "<ptb>" + XML.normalizar(this.isPrecoTabelado()) + "</ptb>" ;
			lstXML += "<qmv>" + Biblioteca.truncCurrency(this.getQtdMinimaVenda()) + "</qmv>" ;
			// qxv has no guard, so an unset value goes out as -1, and fromXML reads it back as -1.
			lstXML += "<qxv>" + this.getQtdMultiploVenda() + "</qxv>" ;
			if (!this.codigoBarra.equals("")) lstXML += "<cbr>" + XML.normalizar(this.getCodigoBarra()) + "</cbr>" ;
			if (!this.url.equals("")) lstXML += "<url>" + XML.normalizar(this.getURL()) + "</url>" ;
			if (!this.pesoLiquido.equals(new BigDecimal(0))) lstXML += "<psl>" + Biblioteca.truncCurrency(this.getPesoLiquido()) + "</psl>" ;
			if (!this.pesoBruto.equals(new BigDecimal(0))) lstXML += "<psb>" + Biblioteca.truncCurrency(this.getPesoBruto()) + "</psb>" ;
			// posMdlz is written raw, and fromXML reads it back raw, so the two sides match.
			if (this.posMdlz != null && !this.posMdlz.equals("")) lstXML += "<mdl>" + this.getPosMdlz() + "</mdl>" ;
			if (!this.valorMinimoEquipe.equals(new BigDecimal(0))) lstXML += "<vme>" + Biblioteca.truncCurrency(this.getValorMinimoEquipe()) + "</vme>" ;
			lstXML += "</" + cXML + ">";
		}
		return lstXML;
	}

	/**
	 * Fills this instance from the text of one element. It returns an empty string on success or
	 * the exception's message on failure, and that message may be null. Fields assigned before the
	 * failing tag keep their new values.
	 */
	public String fromXML(String pstTag) {
		String lstErro = "";
		try {
			// cod is mandatory: if it is missing or not numeric, parseInt throws before anything
			// is assigned. descricao and unidade are then set to whatever the lookup yields, even
			// when it is empty.
			this.codigo = Integer.parseInt(XML.getTagValue(pstTag, "cod"));
			this.descricao = XML.desnormalizar(XML.getTagValue(pstTag, "des"));
			this.unidade = XML.desnormalizar(XML.getTagValue(pstTag, "und"));
			// The remaining numeric tags are checked for an empty value first, so a missing tag
			// leaves the field's current value in place. qtd alone passes through
			// Biblioteca.truncString before it is parsed.
			if (!XML.getTagValue(pstTag, "qtd").equals("")) this.quantidade = Integer.parseInt(Biblioteca.truncString(XML.getTagValue(pstTag, "qtd")));
			if (!XML.getTagValue(pstTag, "val").equals("")) this.valor = new BigDecimal(XML.getTagValue(pstTag, "val"));
			if (!XML.getTagValue(pstTag, "vlm").equals("")) this.valorMinimo = new BigDecimal(XML.getTagValue(pstTag, "vlm"));
			if (!XML.getTagValue(pstTag, "vmp").equals("")) this.valorMinimoPermitido = new BigDecimal(XML.getTagValue(pstTag, "vmp"));
			if (!XML.getTagValue(pstTag, "vpp").equals("")) this.valorMinimoPrePedido = new BigDecimal(XML.getTagValue(pstTag, "vpp"));
			if (!XML.getTagValue(pstTag, "com").equals("")) this.comissao = new BigDecimal(XML.getTagValue(pstTag, "com"));
			if (!XML.getTagValue(pstTag, "cgr").equals("")) this.codigoGrupo = Integer.parseInt(XML.getTagValue(pstTag, "cgr"));
			if (!XML.getTagValue(pstTag, "csg").equals("")) this.codigoSubgrupo = Integer.parseInt(XML.getTagValue(pstTag, "csg"));
			if (!XML.getTagValue(pstTag, "cst").equals("")) this.codigoSetor = Integer.parseInt(XML.getTagValue(pstTag, "cst"));
			if (!XML.getTagValue(pstTag, "cfb").equals("")) this.codigoFabricante = Integer.parseInt(XML.getTagValue(pstTag, "cfb"));
			if (!XML.getTagValue(pstTag, "due").equals("")) this.diasUltimaEntrada = Integer.parseInt(XML.getTagValue(pstTag, "due"));
			// The flags are read as integers: 1 gives true, any other number gives false, and a
			// non-numeric value throws.
			if (!XML.getTagValue(pstTag, "bpg").equals("")) this.bloquearPerdeGanha = (Integer.parseInt(XML.getTagValue(pstTag, "bpg")) == 1) ? true:false;
			if (!XML.getTagValue(pstTag, "ptb").equals("")) this.precoTabelado = (Integer.parseInt(XML.getTagValue(pstTag, "ptb")) == 1) ? true:false;
			if (!XML.getTagValue(pstTag, "qeb").equals("")) this.qtdEmbalagem = Integer.parseInt(XML.getTagValue(pstTag, "qeb"));
			if (!XML.getTagValue(pstTag, "qeu").equals("")) this.qtdEmbUnit = Integer.parseInt(XML.getTagValue(pstTag, "qeu"));
			if (!XML.getTagValue(pstTag, "qmv").equals("")) this.qtdMinimaVenda = new BigDecimal(XML.getTagValue(pstTag, "qmv"));
			if (!XML.getTagValue(pstTag, "qxv").equals("")) this.qtdMultiploVenda = Integer.parseInt(XML.getTagValue(pstTag, "qxv"));
			if (!XML.getTagValue(pstTag, "psl").equals("")) this.pesoLiquido = new BigDecimal(XML.getTagValue(pstTag, "psl"));
			if (!XML.getTagValue(pstTag, "psb").equals("")) this.pesoBruto = new BigDecimal(XML.getTagValue(pstTag, "psb"));
			// cbr and url are reset to an empty string when their tag is empty, whereas the other
			// optional fields keep the value the instance already held.
			if (XML.getTagValue(pstTag, "cbr").equals("")) { this.codigoBarra = ""; } else this.codigoBarra = XML.desnormalizar(XML.getTagValue(pstTag, "cbr"));
			if (XML.getTagValue(pstTag, "url").equals("")) { this.url = ""; } else this.url = XML.desnormalizar(XML.getTagValue(pstTag, "url"));
			if (!XML.getTagValue(pstTag, "mdl").equals("")) this.posMdlz = XML.getTagValue(pstTag, "mdl");
			if (!XML.getTagValue(pstTag, "vme").equals("")) this.valorMinimoEquipe = new BigDecimal(XML.getTagValue(pstTag, "vme"));
		} catch (Exception e) {
			// Any exception, such as a NumberFormatException from a malformed number, becomes the
			// return value instead of propagating, so callers must check the returned string.
			lstErro = e.getMessage();
		}
		return lstErro;
	}

	/**
	 * Example: codigo 5 gives 31 + 5 = 36.
	 */
	public int hashCode() {
		// Depends on codigo alone, which matches equals, so two products with the same code hash
		// alike whatever their other fields hold.
		final int cPRIME = 31;
		int lResult = 1;
		lResult = cPRIME * lResult + this.codigo;
		return lResult;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes exactly means a subclass instance never equals a Produto, even when
		// both have the same codigo.
		if (getClass() != obj.getClass())
			return false;
		Produto other = (Produto) obj;
		if (this.codigo != other.codigo)
			return false;
		return true;
	}

}

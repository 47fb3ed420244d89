package com.zalbetec.ormob;

public final class R
{
	public static final class array
	{
		public static final int menu=2130903041;
		public static final int formaPagto=2130903040;
		
		private array(){}
	}
	
	public static final class string
	{
		public static final int ok=2131623980;
		public static final int cancelar=2131623964;
		public static final int menu_salvar=2131623974;
		public static final int menu_cancelar=2131623973;
		public static final int data_doc=2131623965;
		public static final int num_doc=2131623977;
		public static final int val_pago=2131623991;
		public static final int obs_pago=2131623978;
		public static final int email=2131623967;
		public static final int dia_semana=2131623966;
		public static final int frequencia=2131623970;
		public static final int telefone=2131623986;
		public static final int title_activity_cliente_lista_pre_cadastro=2131623987;
		public static final int title_activity_pre_cadastro_cliente=2131623988;
		public static final int hello=2131623971;
		public static final int reagendamento=2131623983;
		public static final int motivo_nao_pos=2131623976;
		public static final int v_unit_=2131623990;
		public static final int app_name=2131623963;
		public static final int formaPagamento=2131623969;
		public static final int hello_world=2131623972;
		public static final int menu_settings=2131623975;
		public static final int endereco=2131623968;
		public static final int observacao=2131623979;
		
		private string(){}
	}
	
	public static final class color
	{
		public static final int black=2131099681;
		public static final int blue=2131099682;
		public static final int white=2131099741;
		
		private color(){}
	}
	
	public static final class drawable
	{
		public static final int ic_menu_sincronizar=2131230829;
		public static final int ic_keyboard=2131230812;
		public static final int ic_keyboard_white=2131230813;
		public static final int grid_color_selector=2131230809;
		public static final int ic_search=2131230831;
		public static final int ic_filter_alt_off=2131230811;
		public static final int ic_menu_obter_imagens=2131230822;
		public static final int ic_menu_obter_info_pedido=2131230823;
		public static final int icon=2131230840;
		public static final int ic_menu_email=2131230819;
		
		public static final int ic_menu_cliente=2131230814;
		public static final int ic_menu_conexao=2131230817;
		public static final int ic_menu_cobranca=2131230815;
		public static final int ic_menu_enviar_dados=2131230820;
		public static final int ic_menu_pedido=2131230824;
		public static final int ic_menu_produto=2131230826;
		public static final int ic_menu_obter_dados=2131230821;
		public static final int ic_menu_sair=2131230828;
		public static final int ic_menu_testar_conexao=2131230830;
		public static final int ic_backspace=2131230810;
		public static final int fab_background=2131230807;
		public static final int fab_pedido_background=2131230808;
		public static final int ic_menu_combo=2131230816;
		public static final int ic_menu_configuracao=2131230818;
		public static final int ic_menu_pre_pedido=2131230825;
		public static final int ic_menu_relatorio=2131230827;
		public static final int ic_tab_dados=2131230832;
		public static final int ic_tab_item=2131230833;
		public static final int ic_tab_observacao=2131230834;
		public static final int ic_tab_pedido_caixa_saida=2131230835;
		public static final int ic_tab_pedido_enviado=2131230836;
		public static final int ic_tab_pedido_recebido=2131230837;
		public static final int ic_tab_produto=2131230838;
		public static final int ic_tab_tabela=2131230839;
		private drawable(){}
	}

	public static final class id
	{
		public static final int menu_cancelar=2131296522;

		public static final int menu_salvar=2131296523;

		public static final int chkUsarGPS=2131296375;
		public static final int chkUsarGmail=2131296376;
		
		public static final int spFormaPagto = 2131296587; 
		public static final int edNumDocPagto = 2131296420;
		public static final int edDataDocPagto = 2131296418;
		public static final int edValorPagto = 2131296424;
		public static final int edObsPagto = 2131296421;
		
		public static final int fabPedidoAcao = 2131296453;
		public static final int menu_settings=2131296524;
		public static final int GridView=2131296260;
		public static final int lstCliente=2131296515;
		
		public static final int imbSearch=2131296485;
		public static final int imbFilterOff=2131296484;
		
		public static final int submit_button=2131296621;

		public static final int fab_novo_pedido=2131296454;
		public static final int fab_novo_pre_pedido=2131296455;
		public static final int spiFrequencia=2131296596;
		public static final int lbFrequencia=2131296498;
		public static final int edEmail=2131296419;
		public static final int lbEmail=2131296497;
		public static final int edTelefone=2131296423;
		public static final int lbTelefone=2131296499;
		public static final int chkRetirar=2131296374;
		public static final int lbDiaSemana=2131296496;
		public static final int spiDiaSemana=2131296591;
		public static final int lstProduto=2131296518;
		public static final int lstPedidoItem=2131296517;
		public static final int text=2131296647;
		public static final int cancel_button=2131296362;
		
		public static final int edtOrdemCompra=2131296438;
		public static final int edtCodigoVendedor=2131296433;
		public static final int edtNumeroTalao=2131296437;
		public static final int lblAutorizadoPor=2131296500;
		public static final int edtAutorizadoPor=2131296432;
		public static final int lblNumeroTalao=2131296504;
		public static final int lblCliente=2131296501;
		public static final int edtNumeroDevolucao=2131296436;
		public static final int lblNumeroDevolucao=2131296503;
		public static final int edtVariacao=2131296447;
		public static final int edtValPromocao=2131296443;
		public static final int edtValTabela=2131296444;
		public static final int edtValUnitario=2131296446;
		public static final int edtValTotal=2131296445;
		public static final int edtQuantidade=2131296440;
		public static final int edtProduto=2131296439;
		public static final int lblCondicaoPagto=2131296502;
		public static final int spiCondicaoPagto=2131296590;
		public static final int edCliente=2131296417;
		public static final int spiTipoPrePedido = 2131296600;
		public static final int tab4=2131296626;
		public static final int spiMotivoReagendamento=2131296598;
		public static final int icon_image=2131296476;
		public static final int icon_text=2131296477;
		public static final int icon_text_description=2131296478;
		public static final int imageView=2131296483;
		public static final int editText8=2131296430;
		public static final int editText5=2131296429;
		public static final int editText4=2131296428;
		public static final int editText3=2131296427;
		public static final int editText2=2131296426;
		public static final int editText1=2131296425;
		public static final int textView7=2131296658;
		public static final int textView6=2131296657;
		public static final int textView5=2131296656;
		public static final int textView4=2131296655;
		public static final int textView3=2131296654;
		public static final int textView2=2131296653;
		public static final int textView1=2131296652;
		public static final int tableRow1=2131296628;
		public static final int TextView01=2131296269;
		public static final int tab3=2131296625;
		public static final int tab2=2131296624;
		public static final int tab1=2131296623;
		public static final int RelativeLayout1=2131296263;
		public static final int lblQtdItemBono=2131296505;
		public static final int lblTipoPrePedido=2131296506;
		public static final int lblValorTotalBono=2131296507;
		public static final int txtResumo=2131296717;
		public static final int txtPedido=2131296682;
		public static final int txtDataReagendamento=2131296672;
		public static final int txtObservacao=2131296681;
		public static final int txtSubtotal=2131296759;
		public static final int txtQtdItem=2131296705;
		public static final int txtMaisMenos=2131296675;
		
		
		public static final int txtQuadroResumo=2131296715;
		public static final int txtDiferenca=2131296674;
		public static final int txtResumoQtd=2131296731;
		public static final int txtResumoValor=2131296735;
		public static final int txtResumoPercentual=2131296730;
		public static final int txtResumoDinheiro=2131296727;
		public static final int txtResumoDinheiroQtd=2131296728;
		public static final int txtResumoDinheiroValorPago=2131296729;
		public static final int txtResumoCheque=2131296724;
		public static final int txtResumoChequeQtd=2131296725;
		public static final int txtResumoChequeValorPago=2131296726;
		public static final int txtResumoCC1=2131296718;
		public static final int txtResumoCC1Qtd=2131296719;
		public static final int txtResumoCC1ValorPago=2131296720;
		public static final int txtResumoCC2=2131296721;
		public static final int txtResumoCC2Qtd=2131296722;
		public static final int txtResumoCC2ValorPago=2131296723;
		public static final int txtResumoTotal=2131296732;
		public static final int txtResumoTotalQtd=2131296733;
		public static final int txtResumoTotalValorPago=2131296734;
		public static final int txtResumoValorPagar=2131296736;
		public static final int txtResumoValorPago=2131296737;
		public static final int txtResumoVendedorAlertaQtd=2131296739;
		public static final int txtResumoVendedorAlertaValorPagar=2131296741;
		public static final int txtResumoVendedorAlertaPercentual=2131296738;
		public static final int txtResumoVendedorAlertaValorPago=2131296742;
		public static final int txtResumoVendedorNormalValorPagar=2131296751;
		public static final int txtResumoVendedorNormalValorPago=2131296752;
		public static final int txtResumoVendedorCriticoPercentual=2131296743;
		public static final int txtResumoVendedorCriticoValorPago=2131296747;
		public static final int txtResumoVendedorNormalPercentual=2131296748;
		
		public static final int txtSaldoCredito=2131296758;
		
		public static final int txtResumoVendedorQtd=2131296754;
		public static final int txtResumoVendedorValor=2131296755;
		public static final int txtResumoVendedorPercentual=2131296753;
		public static final int txtResumoVendedorValorPago=2131296757;
		public static final int txtResumoVendedorValorPagar=2131296756;
		public static final int gridView=2131296466;
		public static final int imbTeclado=2131296486;
		public static final int edObservacao=2131296422;
		public static final int widget44=2131296787;
		public static final int txtPedidoPDA=2131296683;
		
		public static final int tableRow2=2131296629;
		public static final int tableRow3=2131296630;
		public static final int tableRow4=2131296631;
		public static final int tableRow5=2131296632;
		public static final int tableRow6=2131296633;
		
		public static final int cmbCliente=2131296382;
		public static final int lstParcelaCliente=2131296516;
		
		public static final int layLinearLayout=2131296494;

		public static final int scrollView1=2131296566;
		
		public static final int spiMotivoNaoPos=2131296597;
		public static final int image=2131296482;

		public static final int statusRoteirizacao=2131296616;
		
		public static final int EditText01=2131296258;
		public static final int btnCancelar=2131296354;
		public static final int btnLogin=2131296355;
		public static final int btnOK=2131296356;
		public static final int btnPromocao=2131296357;
		public static final int chkLimparDesconto=2131296372;
		public static final int chkLimparValor=2131296373;
		public static final int edtEstoque=2131296434;
		public static final int edtFiltro=2131296435;
		public static final int edtSenha=2131296441;
		public static final int edtUsuario=2131296442;
		public static final int fabContaReceberResumo=2131296452;
		public static final int spiFiltro=2131296592;
		public static final int spiFiltroCidade=2131296593;
		public static final int spiFiltroDias=2131296594;
		public static final int spiFiltroTabelaProduto=2131296595;
		public static final int spiReagendarPara=2131296599;
		public static final int textView=2131296651;
		public static final int txtCliente=2131296669;
		public static final int txtComissaoBruta=2131296670;
		public static final int txtComissaoLiquida=2131296671;
		public static final int txtDetalheCliente=2131296673;
		public static final int txtMixPriSemana=2131296676;
		public static final int txtMixQuaSemana=2131296677;
		public static final int txtMixQuiSemana=2131296678;
		public static final int txtMixSegSemana=2131296679;
		public static final int txtMixTerSemana=2131296680;
		public static final int txtPerMesAnterior=2131296684;
		public static final int txtPerMesCorrente=2131296685;
		public static final int txtPerPriSemana=2131296686;
		public static final int txtPerQuaSemana=2131296687;
		public static final int txtPerQuiSemana=2131296688;
		public static final int txtPerSegSemana=2131296689;
		public static final int txtPerSexSemana=2131296690;
		public static final int txtPerTerSemana=2131296691;
		public static final int txtPosMesAnterior=2131296692;
		public static final int txtPosMesCorrente=2131296693;
		public static final int txtPosPriSemana=2131296694;
		public static final int txtPosQuaSemana=2131296695;
		public static final int txtPosQuiSemana=2131296696;
		public static final int txtPosSegSemana=2131296697;
		public static final int txtPosSexSemana=2131296698;
		public static final int txtPosTerSemana=2131296699;
		public static final int txtPositivacaoPriSemana=2131296700;
		public static final int txtPositivacaoQuaSemana=2131296701;
		public static final int txtPositivacaoQuiSemana=2131296702;
		public static final int txtPositivacaoSegSemana=2131296703;
		public static final int txtPositivacaoTerSemana=2131296704;
		public static final int txtQtdItemBono=2131296706;
		public static final int txtQtdMesAnterior=2131296707;
		public static final int txtQtdMesCorrente=2131296708;
		public static final int txtQtdPriSemana=2131296709;
		public static final int txtQtdQuaSemana=2131296710;
		public static final int txtQtdQuiSemana=2131296711;
		public static final int txtQtdSegSemana=2131296712;
		public static final int txtQtdSexSemana=2131296713;
		public static final int txtQtdTerSemana=2131296714;
		public static final int txtQuadroResumoPagto=2131296716;
		public static final int txtResumoVendedorAlertaValor=2131296740;
		public static final int txtResumoVendedorCriticoQtd=2131296744;
		public static final int txtResumoVendedorCriticoValor=2131296745;
		public static final int txtResumoVendedorCriticoValorPagar=2131296746;
		public static final int txtResumoVendedorNormalQtd=2131296749;
		public static final int txtResumoVendedorNormalValor=2131296750;
		public static final int txtValMesAnterior=2131296760;
		public static final int txtValMesCorrente=2131296761;
		public static final int txtValPriSemana=2131296762;
		public static final int txtValQuaSemana=2131296763;
		public static final int txtValQuiSemana=2131296764;
		public static final int txtValSegSemana=2131296765;
		public static final int txtValSexSemana=2131296766;
		public static final int txtValTerSemana=2131296767;
		public static final int txtValorTotal=2131296768;
		public static final int txtValorTotalBono=2131296769;
		public static final int txtVendasPriSemana=2131296770;
		public static final int txtVendasQuaSemana=2131296771;
		public static final int txtVendasQuiSemana=2131296772;
		public static final int txtVendasSegSemana=2131296773;
		public static final int txtVendasTerSemana=2131296774;

		private id()
		{
		}
	}

	public static final class menu
	{
		public static final int activity_pre_cadastro_cliente=2131558400;
		public static final int cliente_lista_pre_cadastro=2131558401;
		public static final int loggermap=2131558402;
		public static final int pedido_menu=2131558403;
		
		private menu(){}
	}

	public static final class layout
	{
		public static final int pre_pedido_dados_hdpi=2131492945;
		public static final int main=2131492912;
		public static final int conta_receber=2131492902;
		public static final int conta_receber_group=2131492903;
		
		public static final int grid_item_layout=2131492908;
		public static final int grid_conexao=2131492907;
		public static final int icon=2131492909;
		public static final int image_viewer=2131492910;
		public static final int cliente=2131492894;
		public static final int configuracao=2131492901;
		public static final int produto=2131492947;
		public static final int pedido=2131492929;
		public static final int conexao=2131492900;
		
		public static final int cliente_pre_cadastro=2131492897;
		public static final int cliente_recadastrar=2131492898;

		public static final int pedido_dados_hdpi=2131492930;
		public static final int pedido_dados_mdpi=2131492932;
		public static final int pedido_falta=2131492936;
		public static final int pedido_dados_ldpi=2131492931;
		public static final int pedido_resumo=2131492941;
		public static final int pedido_resumo_mdpi=2131492942;
		public static final int pedido_tabela_filtro_por_inicial=2131492944;
		public static final int pedido_observacao=2131492939;
		public static final int pedido_produto=2131492940;
		
		public static final int cliente_resumo=2131492899;
		public static final int cliente_lista=2131492896;
		public static final int cliente_detalhe=2131492895;
		
		public static final int produto_resumo=2131492949;
		public static final int produto_ultima_entrada=2131492950;
		public static final int reagendamento=2131492951;
		public static final int lista_pedido=2131492911;
		public static final int pre_pedido_produto=2131492946;
		public static final int pedido_item=2131492937;
		public static final int pedido_empresa_detalhe=2131492933;
		public static final int pedido_empresa_detalhe_item=2131492935;
		public static final int pedido_empresa_detalhe_dados=2131492934;
		public static final int conta_receber_resumo=2131492905;
		public static final int conta_receber_pagto=2131492904;
		public static final int activity_caixa_saida_pedido=2131492892;
		public static final int activity_caixa_saida_pre_pedido=2131492893;
		public static final int motivo_nao_pos=2131492913;
		public static final int pedido_tabela=2131492943;
		public static final int pedido_lote_detalhe=2131492938;
		public static final int produto_galeria=2131492948;

		private layout(){}
	}

	public static final class anim
	{
		public static final int push_left_in=2130771993;
		public static final int push_left_out=2130771994;
		public static final int push_up_in=2130771995;
		public static final int push_up_out=2130771996;
		
		private anim(){}
	}
	
	public static final class style
	{
		public static final int CodeFont=2131689633;
		
		private style(){}
	}
	
	public static final class xml
	{
		public static final int pdf_paths=2131820544;
		
		private xml(){}
	}
	
	private R(){}
}
